/*
 * Tests MainCoiffeurSetting, where a hairdresser adds services to the serviceCollection of his
 * document under Togo/Barber/BarberCollection by picking a subcategory from two stacked sheets.
 * openServices seeds the barber document, one Niveau1 category and two Niveau2 subcategories. It
 * then opens the screen with the Barber read back from Firestore as its extra. After a successful
 * add the screen starts a fresh copy of itself, which the tests open to check the list.
 */
package com.valdanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.valdanex.android.model.Barber;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

public class MainCoiffeurSettingTest extends AppTest {

    /**
     * Set by openServices and read by the tests to check the stored services.
     */
    private String barberPath;
    /**
     * Kept so a test can destroy the screen.
     */
    private ActivityController<MainCoiffeurSetting> controller;

    /** The services screen as the home opens it, for a hairdresser holding the given services. */
    private MainCoiffeurSetting openServices(Object services) {
        // Signs in by email and takes the new user's uid to key the barber document.
        String uid = FirebaseAuth.getInstance().signInWithEmailAndPassword("awa@salon.tg", "secret").getResult().getUser().getUid();
        barberPath = "Togo/Barber/BarberCollection/" + uid;
        // Registration writes no serviceCollection: the field is absent until the first service.
        write(barberPath, services == null ? new Object[]{"coiffeur", "Salon Awa"}
                : new Object[]{"coiffeur", "Salon Awa", "serviceCollection", services});
        write("Togo/Categorie/Niveau1/c1", "id", "c1", "nom", "Coiffure");
        // With timestamps 1000 and 2000, row 0 of the Niveau2 sheet is Tresses and row 1 is
        // Nattes, which the picks below rely on.
        write("Togo/Categorie/Niveau2/s1", "id", "s1", "nom", "Tresses", "parent", "c1", "timestamp", new Date(1000));
        write("Togo/Categorie/Niveau2/s2", "id", "s2", "nom", "Nattes", "parent", "c1", "timestamp", new Date(2000));
        Barber barber = doc(barberPath).get().getResult().toObject(Barber.class);
        controller = Robolectric.buildActivity(MainCoiffeurSetting.class, new Intent(context(), MainCoiffeurSetting.class).putExtra("barber", barber)).setup();
        idle();
        return controller.get();
    }

    private static String rowName(ViewGroup list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_nom)).getText().toString();
    }

    /** Opens the Niveau1 sheet, its first category's Niveau2 sheet, and picks that sheet's row. */
    private static void pick(Activity screen, int row) {
        level2(screen).getChildAt(row).findViewById(R.id.llay_click).performClick();
        idle();
    }

    /** Opens the Niveau1 sheet, then its first category's Niveau2 sheet, whose list it returns. */
    private static ViewGroup level2(Activity screen) {
        screen.findViewById(R.id.add_service).performClick();
        idle();
        ViewGroup level1 = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_categorie_sous);
        level1.getChildAt(0).findViewById(R.id.llay_click).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup level2 = sheet.findViewById(R.id.recycler_categorie_sous);
        // The second sheet is titled with the chosen category's name.
        assertEquals("Coiffure", ((TextView) sheet.findViewById(R.id.tv_title)).getText().toString());
        return level2;
    }

    @Test
    public void firstServiceIsAddedAndShown() {
        MainCoiffeurSetting screen = openServices(null);
        // An empty service list shows a single Aucun row.
        assertEquals("Aucun", rowName(screen.findViewById(R.id.recycler_service), 0));

        pick(screen, 0);
        assertEquals(Arrays.asList("Tresses"), read(barberPath).get("serviceCollection"));
        assertEquals("Opération réussi...", ShadowToast.getTextOfLatestToast());
        // After adding, the screen starts itself again; opening that intent shows the new list.
        Intent reopened = shadowOf(screen).getNextStartedActivity();
        MainCoiffeurSetting again = start(MainCoiffeurSetting.class, reopened);
        ViewGroup list = again.findViewById(R.id.recycler_service);
        assertEquals(1, list.getChildCount());
        assertEquals("Tresses", rowName(list, 0));
    }

    @Test
    public void listedServiceIsRefusedAndAnotherAppended() {
        MainCoiffeurSetting screen = openServices(Arrays.asList("Tresses"));
        assertEquals("Tresses", rowName(screen.findViewById(R.id.recycler_service), 0));

        pick(screen, 0);
        // A service already in the list is refused with a toast, and the screen does not restart.
        assertEquals("Tresses est déja dans la liste de vos services", ShadowToast.getTextOfLatestToast());
        assertNull(next(screen));

        pick(screen, 1);
        // The new service is appended after the existing one.
        assertEquals(Arrays.asList("Tresses", "Nattes"), read(barberPath).get("serviceCollection"));
        MainCoiffeurSetting again = start(MainCoiffeurSetting.class, shadowOf(screen).getNextStartedActivity());
        assertEquals("Nattes", rowName(again.findViewById(R.id.recycler_service), 1));
    }

    @Test
    public void aClosedScreenNoLongerFollowsTheSubCategories() {
        ViewGroup level2 = level2(openServices(null));
        assertEquals(2, level2.getChildCount());
        // After destroy, a later subcategory write leaves the sheet's row count unchanged.
        controller.destroy();
        // The count is taken after destroy, so only changes made from here on are compared.
        int shown = level2.getChildCount();
        write("Togo/Categorie/Niveau2/s3", "id", "s3", "nom", "Tissage", "parent", "c1", "timestamp", new Date(3000));
        idle();
        assertEquals(shown, level2.getChildCount());
    }
}
