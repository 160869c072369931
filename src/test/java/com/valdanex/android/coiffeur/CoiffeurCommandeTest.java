/*
 * Checks the hairdresser's order screen for a signed-in hairdresser. Only orders whose coiffeurUid
 * list holds that uid are listed, newest first. Taking an order copies the hairdresser's profile
 * into it, and finishing it records the success date and time. The tests also cover refusing a
 * take, the detail sheet, the map intent and the photo viewer. openOrders seeds the store, loads
 * the session and builds the activity, so every test calls it first.
 */
package com.valdanex.android.coiffeur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.valdanex.android.AppTest;
import com.valdanex.android.R;
import com.valdanex.android.settings.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class CoiffeurCommandeTest extends AppTest {

    /**
     * Uid of the signed-in hairdresser, set by openOrders and used to seed and check the
     * coiffeurUid lists.
     */
    private String uid;
    private CoiffeurCommande screen;
    /**
     * Kept so a test can pause, stop and destroy the screen itself.
     */
    private ActivityController<CoiffeurCommande> controller;

    /** Orders as the booking screen writes them; the hairdresser's screen is then opened. */
    private void openOrders() {
        // getResult is read at once, which assumes the sign-in task has already completed.
        uid = FirebaseAuth.getInstance().signInWithEmailAndPassword("awa@salon.tg", "secret").getResult().getUser().getUid();
        write("Togo/Barber/BarberCollection/" + uid, "coiffeur", "Salon Awa", "phone", "+22890000000",
                "thumb", "https://x/t.jpg", "image", "https://x/i.jpg", "paiement", "Flooz");
        // Two orders name this hairdresser among their candidates and one does not, so the list
        // should hold two rows.
        order("old", 1001, Arrays.asList(uid), 1000);
        order("new", 1002, Arrays.asList("other", uid), 2000);
        order("elsewhere", 1003, Arrays.asList("other"), 3000);
        // The home that opens this screen has loaded the session from the preferences.
        AppUtils.loadUserSession(context());
        controller = Robolectric.buildActivity(CoiffeurCommande.class).setup();
        screen = controller.get();
        idle();
    }

    /**
     * coiffeurUid is passed through as given, here a list of candidate hairdresser uids.
     */
    private static void order(String id, int code, Object coiffeurUid, long time) {
        write("Togo/Commande/CommandeCollection/" + id, "id", id, "code", code, "prix", 1500, "service", "Tresses",
                "coiffeurUid", coiffeurUid, "departDate", "17/12/2026", "departTime", "10:00", "departNom", "Kofi",
                "departPhone", "+22891111111", "departDetail", "Portail bleu", "description", "Longues",
                "depart_latitude", 6.13, "depart_longitude", 1.22, "timestamp", new Date(time));
    }

    private View row(int index) {
        return ((ViewGroup) screen.findViewById(R.id.recyclerView)).getChildAt(index);
    }

    private String rowText(int index, int id) {
        return ((TextView) row(index).findViewById(id)).getText().toString();
    }

    /** Opens a row's action dialog and clicks one of its controls. */
    private void act(int index, int control) {
        // Opens the row's action dialog and clicks a control without idling; any confirmation is
        // then pressed with confirm.
        row(index).findViewById(R.id.llay_click).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(control).performClick();
    }

    /**
     * Presses the chosen button of the latest alert dialog, then idles so its write and the list
     * refresh complete.
     */
    private static void confirm(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void ordersAreListedTakenAndFinished() {
        openOrders();
        ViewGroup list = screen.findViewById(R.id.recyclerView);
        // The order with timestamp 2000 comes first, the other hairdresser's order is left out,
        // and the empty-state view is hidden.
        assertEquals(2, list.getChildCount());
        assertEquals("AC-1002", rowText(0, R.id.tv_code));
        assertEquals("AC-1001", rowText(1, R.id.tv_code));
        assertEquals("Cliquer pour prendre", rowText(0, R.id.tv_etat));
        assertEquals(View.GONE, screen.findViewById(R.id.llay_empty).getVisibility());

        // Confirming the take copies name, phone, thumb, image and payment from the barber
        // document, and narrows coiffeurUid from two candidates to just this uid.
        act(0, R.id.llay_take);
        confirm(AlertDialog.BUTTON_POSITIVE);
        Map<String, Object> taken = read("Togo/Commande/CommandeCollection/new");
        assertEquals("Salon Awa", taken.get("coiffeur"));
        assertEquals("+22890000000", taken.get("coiffeurPhone"));
        assertEquals("https://x/t.jpg", taken.get("coiffeurThumb"));
        assertEquals("https://x/i.jpg", taken.get("coiffeurImage"));
        assertEquals("Flooz", taken.get("coiffeurPaiement"));
        assertEquals(Arrays.asList(uid), taken.get("coiffeurUid"));
        assertEquals("Opération réussi...", ShadowToast.getTextOfLatestToast());
        assertEquals("Traitement en cours", rowText(0, R.id.tv_etat));

        // Once taken, the take control is hidden, and ending the order stores success with the
        // current date and an HH:mm time.
        row(0).findViewById(R.id.llay_click).performClick();
        Dialog actions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, actions.findViewById(R.id.llay_take).getVisibility());
        actions.findViewById(R.id.llay_end).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        Map<String, Object> done = read("Togo/Commande/CommandeCollection/new");
        assertEquals(true, done.get("success"));
        assertEquals(AppUtils.currentDate(), done.get("successDate"));
        assertTrue(((String) done.get("successTime")).matches("\\d\\d:\\d\\d"));
        assertEquals("Prestation terminée", rowText(0, R.id.tv_etat));
    }

    @Test
    public void refusedTakeDetailsPickupPointAndPhoto() {
        openOrders();
        act(1, R.id.llay_take);
        // The negative button leaves the order without a hairdresser.
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertNull(read("Togo/Commande/CommandeCollection/old").get("coiffeur"));

        act(1, R.id.cv_detail);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet joins the pickup detail, client name and phone, and the date and time, with
        // the date turned into a French short month form. The hairdresser block stays hidden
        // because nobody has taken the order.
        assertEquals("Pickup de location, pécision: Portail bleu\n\nKofi, +22891111111\n\nDate de prestation: 17 déc. 2026 à 10:00",
                ((TextView) sheet.findViewById(R.id.tv_adresse_reception)).getText().toString());
        assertEquals(View.GONE, sheet.findViewById(R.id.llay_coiffeur).getVisibility());

        act(1, R.id.llay_localisation1);
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The pickup control opens a maps search URL built from the order's latitude and
        // longitude.
        assertEquals("https://www.google.com/maps/search/?api=1&query=6.13,1.22", map.getDataString());

        // Taking the older order gives its row a hairdresser photo; clicking it starts the image
        // viewer with the image URL.
        act(1, R.id.llay_take);
        confirm(AlertDialog.BUTTON_POSITIVE);
        row(1).findViewById(R.id.iv_image).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(".ImageViewScreen", viewer.getComponent().getShortClassName());
        assertEquals("https://x/i.jpg", viewer.getStringExtra("image"));
    }

    @Test
    public void closedScreenNoLongerFollowsTheOrders() {
        openOrders();
        // The adapter is kept before destroy because the test reads its item count afterwards; an
        // order written after destroy leaves that count at 0.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter();
        controller.pause().stop().destroy();
        order("later", 1004, Arrays.asList(uid), 4000);
        idle();
        assertEquals(0, adapter.getItemCount());
    }
}
