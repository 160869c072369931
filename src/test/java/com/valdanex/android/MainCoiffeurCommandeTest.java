/*
 * Drives the MainCoiffeurCommande booking form for a client signed in by email. Each test opens
 * the form with a service type and price, picks a position, a date and a time, fills the contact
 * fields and submits. The position comes back through CurrentSession.currentLocalisation after a
 * pause and resume, and the date and time come through the picker dialogs. The tests check the
 * order written under Togo/Commande, the running order counter, which seeded hairdressers receive
 * the order, and the toast shown for each missing input.
 */
package com.valdanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.geofire.GeoFireUtils;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.valdanex.android.model.MyLocalisation;
import com.valdanex.android.settings.CurrentSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MainCoiffeurCommandeTest extends AppTest {

    private static final double LAT = 6.1319, LNG = 1.2228; // Lomé
    /**
     * Kept so pickPosition can pause and resume the same screen instance.
     */
    private ActivityController<MainCoiffeurCommande> controller;
    private MainCoiffeurCommande screen;

    @Before
    public void signedInClient() {
        // The order's nom is checked against the name stored in these preferences.
        prefs("nom", "Kossi Mensah", "phone", "+22890000001", "pays", "Togo");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("kossi@mail.tg", "secret");
    }

    /** A hairdresser's document as registration writes it, with the services settings adds. */
    static void barber(String uid, double lat, double lng, String validate, String... services) {
        // The geohash is computed from the same point, so a geohash query around the client can
        // find this document.
        write("Togo/Barber/BarberCollection/" + uid, "uid", uid, "coiffeur", "Salon " + uid,
                "coiffeurValidate", validate, "user_latitude", lat, "user_longitude", lng,
                "user_geohash", GeoFireUtils.getGeoHashForLocation(new GeoLocation(lat, lng)),
                "serviceCollection", Arrays.asList(services));
    }

    private void open() {
        // The screen gets the service type and a price of 5000 as a long, which the order stores
        // as prix.
        Intent intent = new Intent(context(), MainCoiffeurCommande.class)
                .putExtra("type", "Tresse").putExtra("prix", 5000L);
        // setup runs create, start and resume, so the layout is ready and the controller can pause
        // and resume it later.
        controller = Robolectric.buildActivity(MainCoiffeurCommande.class, intent).setup();
        screen = controller.get();
        idle();
    }

    private void submit() {
        screen.findViewById(R.id.cv_enregistrer).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Position from the map screen: it hands the point back through the session, then this screen resumes. */
    private void pickPosition() {
        screen.findViewById(R.id.llay_depart).performClick();
        assertEquals(".MainMapCourseDepart", next(screen));
        // Set after the map screen was opened, as that screen would leave it; the resume below
        // hands it to this screen.
        CurrentSession.currentLocalisation = new MyLocalisation(new LatLng(LAT, LNG));
        controller.pause().resume();
    }

    private void pickDateAndTime() {
        screen.findViewById(R.id.llay_depart_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 2, 14);
        date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Minutes are not zero-padded: 9 and 5 appear as "9h5min".
        time.updateTime(9, 5);
        time.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void fillContact() {
        type(R.id.et_depart_nom, "Ama");
        type(R.id.et_depart_phone, "90112233");
        type(R.id.et_description, "Tresses longues");
    }

    /**
     * Reads every document in Togo/Commande/CommandeCollection.
     */
    private static List<DocumentSnapshot> orders() {
        return FirebaseFirestore.getInstance().collection("Togo").document("Commande")
                .collection("CommandeCollection").get().getResult().getDocuments();
    }

    @Test
    public void bookingGoesToNearbyValidatedHairdressersAndOpensOrders() {
        barber("near", 6.15, 1.23, "Validate", "Coupe", "Tresse");   // about 2 km
        barber("far", 6.27, 1.22, "Validate", "Tresse");             // about 15 km, same hash cells
        barber("other", 6.14, 1.22, "Validate", "Coupe");            // another service
        barber("pending", 6.13, 1.22, "Pending", "Tresse");          // not validated
        // Of the four hairdressers, only near is close, validated and offers Tresse, so it is the
        // one uid in coiffeurUid: far is left out by distance though it shares hash cells, other
        // by service, and pending by status.
        open();
        assertEquals("Tresse", ((TextView) screen.findViewById(R.id.tv_text2)).getText().toString());

        pickPosition();
        pickDateAndTime();
        assertTrue(((TextView) screen.findViewById(R.id.tv_depart_date)).getText().toString().endsWith("9h5min"));
        fillContact();
        submit();

        List<DocumentSnapshot> orders = orders();
        assertEquals(1, orders.size());
        Map<String, Object> order = orders.get(0).getData();
        // The order stores its own document id in its id field.
        assertEquals(orders.get(0).getId(), order.get("id"));
        // With no counter document the first order gets 1001, and the counter is set to that same
        // value.
        assertEquals(1001L, ((Number) order.get("code")).longValue());
        assertEquals(Arrays.asList("near"), order.get("coiffeurUid"));
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), order.get("uid"));
        assertEquals("Kossi Mensah", order.get("nom"));
        assertEquals(5000L, ((Number) order.get("prix")).longValue());
        assertEquals("Tresse", order.get("service"));
        // The stored latitude is the one handed back through the session.
        assertEquals(LAT, order.get("depart_latitude"));
        assertEquals("9h5min", order.get("departTime"));
        assertEquals("Ama", order.get("departNom"));
        assertEquals(1001L, ((Number) read("Togo/Commande/CommandeCollectionCount/data").get("orderNumber")).longValue());
        assertEquals(".MainCommande", next(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nextOrderTakesTheFollowingNumber() {
        // With the counter at 1005 the new order takes 1006, and the counter moves to 1006.
        write("Togo/Commande/CommandeCollectionCount/data", "orderNumber", 1005L);
        open();
        pickPosition();
        pickDateAndTime();
        fillContact();
        submit();

        assertEquals(1006L, ((Number) orders().get(0).get("code")).longValue());
        // No hairdresser was seeded here, so coiffeurCount is 0.
        assertEquals(0L, ((Number) orders().get(0).get("coiffeurCount")).longValue());
        assertEquals(1006L, ((Number) read("Togo/Commande/CommandeCollectionCount/data").get("orderNumber")).longValue());
    }

    @Test
    public void eachMissingInputIsRefusedInTurn() {
        open();
        // Checks run in the order position, date and time, contact name, contact phone,
        // description; each submit shows the first input still missing.
        submit();
        assertEquals("Veuillez selectionner la localisation de reception", ShadowToast.getTextOfLatestToast());
        pickPosition();
        submit();
        assertEquals("Veuillez selectionner la date et l'heure de reception", ShadowToast.getTextOfLatestToast());
        pickDateAndTime();
        submit();
        assertEquals("Veuillez renseinger le nom de la personne à l'adresse de reception", ShadowToast.getTextOfLatestToast());
        type(R.id.et_depart_nom, "Ama");
        submit();
        assertEquals("Veuillez renseinger le numéro de la personne à l'adresse de reception", ShadowToast.getTextOfLatestToast());
        type(R.id.et_depart_phone, "90112233");
        submit();
        assertEquals("Veuillez renseinger la description d'autres détails sur cette reservation", ShadowToast.getTextOfLatestToast());
        // No order is written and no screen is opened while any input is missing.
        assertTrue(orders().isEmpty());
        assertNull(next(screen));
    }
}
