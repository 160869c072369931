/*
 * Checks the admin hairdresser screen, opened from its menu card, against seeded store documents.
 * Each test writes barber records, opens the screen, clicks a row's action button to get a dialog,
 * picks a control and confirms the alert. It then reads the stored documents and the list back.
 * The tests cover featuring and unfeaturing, deleting photos and records, listing only validated
 * hairdressers, word search and the info sheet.
 */
package com.valdanex.android.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.storage.FirebaseStorage;
import com.valdanex.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class AdminCoiffeurTest extends AdminScreenTest {

    /**
     * Writes one person twice: a user document and a barber document with the same uid, salon name
     * ("Salon " plus the name) and validation state. Only the barber copy gets nom_search, the
     * lower-cased words of the name split on spaces, so a two-word name gives a two-element list.
     * It also gets a timestamp built from the given milliseconds, which orders the list.
     */
    private static void barber(String uid, String name, String state, long time) {
        write("Togo/Users/UsersCollection/" + uid, "nom", name, "coiffeur", "Salon " + name,
                "coiffeurType", "Salon", "coiffeurValidate", state);
        write("Togo/Barber/BarberCollection/" + uid, "uid", uid, "nom", name, "coiffeur", "Salon " + name,
                "nom_search", Arrays.asList(name.toLowerCase().split(" ")), "coiffeurType", "Salon",
                "coiffeurValidate", state, "ville", "Lome", "quartier", "Be", "paiement", "Flooz",
                "timestamp", new Date(time));
    }

    private static ViewGroup list(AdminCoiffeur screen) {
        return screen.findViewById(R.id.recycler_produit);
    }

    /**
     * Maps a storage path to a file under the cache directory's "storage" folder; the deletion
     * test relies on that file's existence to tell whether the storage object is there.
     */
    private static File stored(String path) {
        return new File(context().getCacheDir(), "storage/" + path);
    }

    @Test
    public void featureThenUnfeature() {
        barber("u1", "Kofi Mensah", "Validate", 1000);
        AdminCoiffeur screen = open(R.id.cv_coiffeur, AdminCoiffeur.class);

        // Row 0 is the only barber; its row button opens the action dialog, and the promo card
        // asks for a confirmation before anything is written.
        clickRow(list(screen), 0, R.id.llay_click);
        clickInDialog(R.id.cv_promo);
        confirm();
        Map<String, Object> data = read("Togo/Barber/BarberCollection/u1");
        assertEquals(true, data.get("deal"));
        assertTrue(data.get("dealTime") instanceof Date);

        // Second round on the same row: the remove control, once confirmed, deletes both deal
        // fields from the document rather than setting them to false.
        clickRow(list(screen), 0, R.id.llay_click);
        clickInDialog(R.id.iv_remove);
        confirm();
        data = read("Togo/Barber/BarberCollection/u1");
        assertFalse(data.containsKey("deal"));
        assertFalse(data.containsKey("dealTime"));
    }

    @Test
    public void deleteRemovesPhotosBarberAndUserFields() {
        barber("u1", "Kofi Mensah", "Validate", 1000);
        // Only the full photo exists: a missing thumbnail must not stop the deletion.
        FirebaseStorage.getInstance().getReference().child("Togo").child("ProfilImages").child("u1.jpg").putBytes(new byte[]{1});
        // Idling lets the upload complete before the file check.
        idle();
        assertTrue(stored("Togo/ProfilImages/u1.jpg").exists());
        AdminCoiffeur screen = open(R.id.cv_coiffeur, AdminCoiffeur.class);

        clickRow(list(screen), 0, R.id.llay_click);
        clickInDialog(R.id.cv_supprimer);
        confirm();

        assertFalse(stored("Togo/ProfilImages/u1.jpg").exists());
        // The barber document is gone entirely, while the user document survives with its
        // hairdresser fields removed and a coiffeurDelete marker added.
        assertNull(read("Togo/Barber/BarberCollection/u1"));
        Map<String, Object> user = read("Togo/Users/UsersCollection/u1");
        assertFalse(user.containsKey("coiffeur"));
        assertFalse(user.containsKey("coiffeurValidate"));
        assertNotNull(user.get("coiffeurDelete"));
        // The list refreshes itself to empty after the deletion.
        assertEquals(0, rows(list(screen)));
    }

    @Test
    public void listsValidatedSearchesNameWordsAndShowsDetails() {
        barber("u1", "Kofi Mensah", "Validate", 1000);
        barber("u2", "Ama Kofi", "Validate", 2000);
        barber("u3", "Yao Mensah", "Pending", 3000);
        AdminCoiffeur screen = open(R.id.cv_coiffeur, AdminCoiffeur.class);
        // The pending third record is left out; the second barber's later timestamp (2000 against
        // 1000) puts it in row 0, so rows run newest first.
        assertEquals(2, rows(list(screen)));
        assertEquals("Salon Ama Kofi", rowText(list(screen), 0));

        ((EditText) screen.findViewById(R.id.et_search)).setText(" MENSAH ");
        screen.findViewById(R.id.iv_search).performClick();
        idle();
        assertEquals(1, rows(list(screen)));
        assertEquals("Salon Kofi Mensah", rowText(list(screen), 0));
        assertNull(ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_search)).setText("Yao");
        screen.findViewById(R.id.iv_search).performClick();
        idle();
        assertEquals("Aucun produit trouvé dans la base...", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_search)).setText("Mensah");
        screen.findViewById(R.id.iv_search).performClick();
        idle();

        clickRow(list(screen), 0, R.id.llay_click);
        clickInDialog(R.id.cv_info);
        TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.tv_info1);
        assertTrue(info.getText().toString().contains("Nom: Salon Kofi Mensah"));
    }
}
