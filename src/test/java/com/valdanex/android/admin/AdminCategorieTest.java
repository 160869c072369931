/*
 * Tests the admin category screen, opened from the admin menu, against the three category levels
 * under Togo/Categorie. Niveau1 fills the main list, and clicking a row opens a sheet for Niveau2,
 * then Niveau3, children. The tests drive the add and edit dialogs through save and check
 * validation toasts, edits, deletes and image upload. They also cover error handling when a
 * document vanishes mid-edit and what the screen does once a sheet or the screen is closed.
 */
package com.valdanex.android.admin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.valdanex.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AdminCategorieTest extends AdminScreenTest {

    /**
     * Returns every document in the given level as one list. The tests use its size and its first
     * entry.
     */
    private static List<DocumentSnapshot> level(String niveau) {
        return FirebaseFirestore.getInstance().collection("Togo").document("Categorie")
                .collection(niveau).get().getResult().getDocuments();
    }

    /**
     * Returns the llay_click view inside the i-th row, the view that takes the clicks and long
     * clicks in these tests.
     */
    private static View row(ViewGroup list, int i) {
        return list.getChildAt(i).findViewById(R.id.llay_click);
    }

    private static String name(ViewGroup list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tv_nom)).getText().toString();
    }

    /** Types a name in the open add or edit dialog and saves it. */
    private static void save(String nom) {
        // Acts on the most recently shown alert dialog, so the add or edit dialog must be the
        // latest one. The idle after the click lets the write and the list refresh land before any
        // assertion.
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        type(dialog, R.id.et_categorie, nom);
        dialog.findViewById(R.id.tv_enregistrer).performClick();
        idle();
    }

    @Test
    public void niveau1IsAddedEditedAndDeleted() {
        AdminCategorie screen = openFromMenu(AdminCategorie.class, R.id.llay_option1);
        ViewGroup list = screen.findViewById(R.id.recycler_categorie);
        assertEquals(View.GONE, screen.findViewById(R.id.llay_chargement).getVisibility());

        screen.findViewById(R.id.fab).performClick();
        // A single space counts as empty: the toast appears and nothing is written, so after
        // "Tresses" the level holds one document at index 0.
        save(" ");
        assertEquals("Veuillez renseigner la catégorie...", ShadowToast.getTextOfLatestToast());
        save("Tresses");
        assertEquals("Tresses", level("Niveau1").get(0).getString("nom"));
        assertEquals(1, list.getChildCount());
        assertEquals("Tresses", name(list, 0));

        // The icon opens the edit dialog already filled with the current name.
        list.getChildAt(0).findViewById(R.id.iv_icon).performClick();
        assertEquals("Tresses", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_categorie)).getText().toString());
        save("Nattes");
        // The size stays 1 after the rename, so editing updates the document instead of adding
        // one.
        assertEquals(1, level("Niveau1").size());
        assertEquals("Nattes", level("Niveau1").get(0).getString("nom"));
        assertEquals("Nattes", name(list, 0));

        // performLongClick returns true when the row handles the long click. confirm then accepts
        // the delete prompt.
        assertTrue(row(list, 0).performLongClick());
        confirm();
        assertEquals(0, level("Niveau1").size());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aPickedImageIsUploadedForItsCategoryAloneAndARenameKeepsTheImage() throws Exception {
        // This category already has an image URL, and renaming it must keep that URL.
        write("Togo/Categorie/Niveau1/old", "id", "old", "nom", "Afro", "image", "https://img/afro.jpg");
        AdminCategorie screen = openFromMenu(AdminCategorie.class, R.id.llay_option1);
        ((ViewGroup) screen.findViewById(R.id.recycler_categorie)).getChildAt(0).findViewById(R.id.iv_icon).performClick();
        save("Afros");
        assertEquals("https://img/afro.jpg", read("Togo/Categorie/Niveau1/old").get("image"));
        byte[] bytes = {1, 2, 3, 4};
        Uri picked = Uri.parse("content://com.example.gallery/images/7");
        // Makes the content URI readable by the screen's resolver, yielding the four bytes.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));

        screen.findViewById(R.id.fab).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_inputImage).performClick();
        // Clicking the image slot must start an ACTION_GET_CONTENT request for a result.
        // receiveResult hands the picked URI back to the screen.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        save("Coupe");

        DocumentSnapshot saved = named("Coupe");
        File file = new File(context().getCacheDir(), "storage/Togo/CategorieImages/" + saved.getId() + ".jpg");
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        assertEquals(Uri.fromFile(file).toString(), saved.getString("image"));
        assertEquals(saved.getId(), saved.getString("id"));

        // A later add with no image picked must store no image, so the earlier pick does not carry
        // over.
        screen.findViewById(R.id.fab).performClick();
        save("Tresses");
        assertNull(named("Tresses").getString("image"));
    }

    @Test
    public void aFailedSaveClosesTheLoadingDialogAndShowsTheError() {
        write("Togo/Categorie/Niveau1/c1", "id", "c1", "nom", "Afro");
        AdminCategorie screen = openFromMenu(AdminCategorie.class, R.id.llay_option1);
        ((ViewGroup) screen.findViewById(R.id.recycler_categorie)).getChildAt(0).findViewById(R.id.iv_icon).performClick();
        // Another admin deletes the category while this one edits it: the update fails.
        doc("Togo/Categorie/Niveau1/c1").delete();
        idle();
        save("Afros");
        // loadingDialog is read directly. After the failed update it must be closed, an "Erreur: "
        // toast shown, and the deleted document not recreated.
        assertFalse(screen.loadingDialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erreur: "));
        assertNull(read("Togo/Categorie/Niveau1/c1"));
    }

    @Test
    public void aClosedSheetAndALeftScreenNoLongerFollowTheStore() {
        write("Togo/Categorie/Niveau1/c1", "id", "c1", "nom", "Afro");
        // A controller is built with the menu intent instead of openFromMenu, so the test can
        // pause, stop and destroy the screen itself.
        ActivityController<AdminCategorie> controller = Robolectric.buildActivity(AdminCategorie.class,
                menuOptionIntent(AdminCategorie.class, R.id.llay_option1)).setup();
        idle();
        ViewGroup list = controller.get().findViewById(R.id.recycler_categorie);
        row(list, 0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup subList = sheet.findViewById(R.id.recycler_categorie_sous);
        // Clicking iv_add closes the sheet. The Niveau2 child of c1 written afterwards must not
        // show up in the closed sheet's list.
        sheet.findViewById(R.id.iv_add).performClick();
        write("Togo/Categorie/Niveau2/n1", "id", "n1", "nom", "Nattes", "parent", "c1", "timestamp", new Date());
        idle();
        assertEquals(0, subList.getChildCount());

        controller.pause().stop().destroy();
        write("Togo/Categorie/Niveau1/c2", "id", "c2", "nom", "Tresses");
        idle();
        // After destroy, a new Niveau1 write still leaves the main list with no rows.
        assertEquals(0, list.getChildCount());
    }

    /**
     * Linear search of Niveau1 by name. It returns the first match, or null when none matches.
     */
    private static DocumentSnapshot named(String nom) {
        for (DocumentSnapshot category : level("Niveau1")) {
            if (nom.equals(category.getString("nom"))) return category;
        }
        return null;
    }

    @Test
    public void niveau2AndNiveau3SheetsAddAndDelete() {
        AdminCategorie screen = openFromMenu(AdminCategorie.class, R.id.llay_option1);
        screen.findViewById(R.id.fab).performClick();
        save("Tresses");
        ViewGroup list = screen.findViewById(R.id.recycler_categorie);
        String parent = level("Niveau1").get(0).getId();

        row(list, 0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The add icon must be visible in the Niveau2 sheet of a Niveau1 category.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.iv_add_cat).getVisibility());
        sheet.findViewById(R.id.iv_add_cat).performClick();
        Dialog add = ShadowAlertDialog.getLatestAlertDialog();
        // A price with no name gets the name toast, so the name is checked before the price.
        type(add, R.id.et_prix, "1500");
        add.findViewById(R.id.tv_enregistrer).performClick();
        assertEquals("Veuillez renseigner la prestation...", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_categorie, "Box braids");
        type(add, R.id.et_prix, "");
        add.findViewById(R.id.tv_enregistrer).performClick();
        assertEquals("Veuillez renseigner le prix...", ShadowToast.getTextOfLatestToast());
        // Both prices are rejected as non-integers: "12.5" has a fraction, and 99999999999 is
        // above Integer.MAX_VALUE, 2147483647.
        for (String prix : new String[]{"12.5", "99999999999"}) {
            type(add, R.id.et_prix, prix);
            add.findViewById(R.id.tv_enregistrer).performClick();
            assertEquals("Veuillez renseigner un prix entier valide...", ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected attempts wrote a Niveau2 document.
        assertEquals(0, level("Niveau2").size());
        type(add, R.id.et_prix, "1500");
        add.findViewById(R.id.tv_enregistrer).performClick();
        idle();
        // The Niveau2 document records its parent's id and name. prix goes through
        // Number.longValue so the check does not depend on the stored numeric type.
        Map<String, Object> niveau2 = level("Niveau2").get(0).getData();
        assertEquals(parent, niveau2.get("parent"));
        assertEquals("Tresses", niveau2.get("parentNom"));
        assertEquals("Box braids", niveau2.get("nom"));
        assertEquals(1500L, ((Number) niveau2.get("prix")).longValue());
        assertFalse(sheet.isShowing());

        // The sheet closed on save, so it is reopened to see the new child listed.
        row(list, 0).performClick();
        idle();
        ViewGroup subList = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_categorie_sous);
        assertEquals("Box braids", name(subList, 0));
        // Clicking a Niveau2 row opens the Niveau3 sheet for that child.
        row(subList, 0).performClick();
        idle();
        Dialog sheet3 = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sheet3.findViewById(R.id.iv_add_cat).getVisibility());
        sheet3.findViewById(R.id.iv_add_cat).performClick();
        save("Longues");
        Map<String, Object> niveau3 = level("Niveau3").get(0).getData();
        // A Niveau3 entry's parent is the id field of its Niveau2 entry.
        assertEquals(niveau2.get("id"), niveau3.get("parent"));
        assertEquals("Longues", niveau3.get("nom"));
        ViewGroup sub3 = sheet3.findViewById(R.id.recycler_categorie_sous);
        assertEquals("Longues", name(sub3, 0));

        // The Niveau3 entry is deleted first and then its Niveau2 parent. Each delete must empty
        // both the store level and its sheet's list.
        assertTrue(row(sub3, 0).performLongClick());
        confirm();
        assertEquals(0, level("Niveau3").size());
        assertEquals(0, sub3.getChildCount());
        assertTrue(row(subList, 0).performLongClick());
        confirm();
        assertEquals(0, level("Niveau2").size());
        assertNull(subList.getChildAt(0));
    }
}
