/*
 * Checks the admin orders screen against seeded order and barber documents. It covers assigning a
 * validated hairdresser from a picker dialog, long-press removal of an assignment and newest-first
 * listing. It also covers the photo viewer, the detail sheet, the map intent and cancellation, and
 * that a destroyed screen stops following the store. Each test drives a row's action dialog,
 * confirms where asked, then reads the stored order and the row state back.
 */
package com.valdanex.android.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdanex.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class AdminCommandeTest extends AdminScreenTest {

    /**
     * Builds the order from fixed base pairs (client c1, price 2500, pickup at 6.13/1.22, a
     * timestamp) followed by the extra pairs in more. copyOf grows the array and arraycopy fills
     * the tail, so two extra entries give an array of base.length + 2 with the extras last.
     */
    private static void order(String id, int code, long time, Object... more) {
        Object[] base = {"id", id, "uid", "c1", "code", code, "prix", 2500, "service", "Tresses",
                "departNom", "Afi", "departDate", "17/12/2026", "departTime", "10:00",
                "depart_latitude", 6.13, "depart_longitude", 1.22, "timestamp", new Date(time)};
        Object[] all = Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        write("Togo/Commande/CommandeCollection/" + id, all);
    }

    private static ViewGroup list(AdminCommande screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    /**
     * Reads the text of the view with the given id inside one list row.
     */
    private static String text(ViewGroup list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void assignsAValidatedHairdresser() {
        order("o1", 1001, 1000);
        // One validated hairdresser with full contact fields and one pending one, which the picker
        // must not offer.
        write("Togo/Barber/BarberCollection/u1", "uid", "u1", "coiffeur", "Salon Kofi", "phone", "+22890000002",
                "thumb", "https://img/t.jpg", "image", "https://img/i.jpg", "paiement", "Flooz",
                "coiffeurValidate", "Validate", "ville", "Lome", "quartier", "Be");
        write("Togo/Barber/BarberCollection/u2", "uid", "u2", "coiffeur", "Salon Yao", "coiffeurValidate", "Pending");
        AdminCommande screen = open(R.id.cv_commande, AdminCommande.class);
        // An order without a hairdresser shows the action-required state.
        assertEquals("Action requise", text(list(screen), 0, R.id.tv_etat));

        clickRow(list(screen), 0, R.id.llay_click);
        clickInDialog(R.id.llay_send);
        // The send control opens a dialog whose own list holds the candidate hairdressers; only
        // the validated one appears.
        ViewGroup hairdressers = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_personnel);
        assertEquals(1, rows(hairdressers));
        assertEquals("Salon Kofi", rowText(hairdressers, 0));
        // Picking a hairdresser assigns it at once, with no confirmation step.
        clickRow(hairdressers, 0, R.id.llay_click);

        Map<String, Object> data = read("Togo/Commande/CommandeCollection/o1");
        assertEquals("Salon Kofi", data.get("coiffeur"));
        // The uid is stored as a one-element list, and the phone and payment fields are copied
        // from the barber document.
        assertEquals(Arrays.asList("u1"), data.get("coiffeurUid"));
        assertEquals("+22890000002", data.get("coiffeurPhone"));
        assertEquals("Flooz", data.get("coiffeurPaiement"));
        assertEquals("Coiffeur attrubué", text(list(screen), 0, R.id.tv_etat));
    }

    @Test
    public void longPressRemovesTheHairdresser() {
        order("o1", 1001, 1000);
        order("o2", 1002, 2000, "coiffeur", "Salon Kofi", "coiffeurUid", Arrays.asList("u1"),
                "coiffeurPhone", "+22890000002", "coiffeurThumb", "https://img/t.jpg");
        AdminCommande screen = open(R.id.cv_commande, AdminCommande.class);

        // Newest first puts the unassigned order in row 1; a long press there only shows a toast
        // and opens no confirmation.
        clickRow(list(screen), 1, R.id.llay_click);
        ShadowDialog.getLatestDialog().findViewById(R.id.llay_send).performLongClick();
        assertEquals("Aucun coiffeur attribué...", ShadowToast.getTextOfLatestToast());

        clickRow(list(screen), 0, R.id.llay_click);
        // Row 0 holds the assigned order; the long press returns true because its listener handles
        // it, and the confirmation then clears the assignment.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.llay_send).performLongClick());
        confirm();
        Map<String, Object> data = read("Togo/Commande/CommandeCollection/o2");
        assertFalse(data.containsKey("coiffeur"));
        assertFalse(data.containsKey("coiffeurUid"));
        assertFalse(data.containsKey("coiffeurThumb"));
        // The cleared order stays in row 0 and falls back to the action-required state.
        assertEquals("Action requise", text(list(screen), 0, R.id.tv_etat));
    }

    @Test
    public void aLeftOrdersScreenNoLongerFollowsTheStore() {
        order("o1", 1001, 1000);
        // Builds the activity by hand so the test controls its lifecycle, using the same intent
        // the menu card starts.
        ActivityController<AdminCommande> controller = Robolectric.buildActivity(AdminCommande.class,
                menuIntent(R.id.cv_commande, AdminCommande.class)).setup();
        idle();
        ViewGroup list = list(controller.get());
        assertEquals(1, rows(list));

        // After destroy, a newly written order leaves the old list with no rows, so the screen no
        // longer reacts to store changes.
        controller.pause().stop().destroy();
        order("o2", 1002, 2000);
        idle();
        assertEquals(0, rows(list));
    }

    @Test
    public void listsNewestFirstWithDetailsPickupPhotoAndCancel() {
        order("o1", 1001, 1000);
        order("o2", 1002, 2000, "coiffeur", "Salon Kofi", "coiffeurPhone", "+22890000002",
                "coiffeurImage", "https://img/i.jpg");
        AdminCommande screen = open(R.id.cv_commande, AdminCommande.class);
        assertEquals(2, rows(list(screen)));
        // The code is shown as "AC-" plus the number, and 2500 is formatted with a space group
        // separator and the FCFA suffix.
        assertEquals("AC-1002", text(list(screen), 0, R.id.tv_code));
        assertEquals("2 500 FCFA", text(list(screen), 0, R.id.tv_prix));

        // The photo opens a viewer that receives the order's coiffeurImage URL as its "image"
        // extra.
        clickRow(list(screen), 0, R.id.iv_image);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://img/i.jpg", viewer.getStringExtra("image"));

        clickRow(list(screen), 0, R.id.llay_click);
        clickInDialog(R.id.cv_detail);
        TextView coiffeur = ShadowDialog.getLatestDialog().findViewById(R.id.tv_coiffeur);
        // The detail sheet joins the hairdresser name and phone with a blank line between them.
        assertEquals("Salon Kofi\n\n+22890000002", coiffeur.getText().toString());

        clickRow(list(screen), 0, R.id.llay_click);
        clickInDialog(R.id.llay_localisation1);
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The pickup control starts a view intent whose address ends with the order's latitude and
        // longitude.
        assertTrue(map.getDataString().endsWith("query=6.13,1.22"));

        clickRow(list(screen), 0, R.id.llay_click);
        clickInDialog(R.id.cv_annuler);
        confirm();
        // Cancelling deletes the order document, and the list drops to the remaining order.
        assertNull(read("Togo/Commande/CommandeCollection/o2"));
        assertEquals(1, rows(list(screen)));
        assertEquals("AC-1001", text(list(screen), 0, R.id.tv_code));
    }
}
