/*
 * Drives ChooseScreen under Robolectric, from the client and coiffeur buttons through the coiffeur
 * registration sheet. Each test seeds preferences, the signed-in user and Realtime Database place
 * lists, then clicks views in the screen or its dialogs. It idles the main looper so posted work
 * runs, and then checks toasts, started screens, stored preferences, and the Firestore and file
 * results. The registration test fills one missing choice after each refusal, so a change to the
 * order of the sheet's checks shifts its expected toasts.
 */
package com.valdanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.firebase.geofire.GeoFireUtils;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseScreenTest extends AppTest {

    /**
     * Set by signedIn from the signed-in user, then used to name the user's documents and photo
     * files.
     */
    private String uid;

    /** A signed-in user whose profile holds the given coiffeurValidate (null: none). */
    private ActivityController<ChooseScreen> signedIn(String validate) {
        prefs("nom", "Ama Koffi", "phone", "+22890000000", "pays", "Togo");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ama@test.tg", "secret");
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        write("Togo/Users/UsersCollection/" + uid, "nom", "Ama Koffi", "phone", "+22890000000", "coiffeurValidate", validate);
        // setup() runs the create, start and resume steps; the controller is returned so a test
        // can pause and resume the screen later.
        ActivityController<ChooseScreen> controller = Robolectric.buildActivity(ChooseScreen.class).setup();
        idle();
        return controller;
    }

    private static String stored(String key) {
        // Reads the same online_data preferences that prefs() writes; null when the key was never
        // stored.
        return context().getSharedPreferences("online_data", 0).getString(key, null);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling after the click lets work posted to the main looper finish before the caller
        // inspects the dialog.
        idle();
    }

    private static String submitToast(Dialog sheet) {
        click(sheet, R.id.cv_inscription);
        // Only the newest toast is read, so each call reports the refusal caused by this press.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void place(String type, String key, String nom) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("id", key);
        entry.put("nom", nom);
        // Each entry lands under Togo/VilleQuartier/{type}/{key}, with its own key repeated as id
        // beside nom.
        FirebaseDatabase.getInstance().getReference("Togo/VilleQuartier/" + type).child(key).setValue(entry);
    }

    /** Opens a town or district picker, types the search and returns the rows' names. */
    private static RecyclerView picker(Dialog sheet, int card, String search) {
        click(sheet, card);
        // The picker is taken as the newest dialog, so it must be the one the card click opened.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.et_search)).setText(search);
        // Idle after typing so the list is filtered before its rows are read.
        idle();
        return picker.findViewById(R.id.recycler_categorie_sous);
    }

    private static String rowName(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tv_nom)).getText().toString();
    }

    @Test
    public void particulierHidesTheSalonNameAndRegistersUnderHisOwnName() {
        ChooseScreen screen = signedIn(null).get();
        screen.findViewById(R.id.cv_inscription).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        click(sheet, R.id.cv_coiffeur_type);
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.cv_particulier);
        assertEquals(View.GONE, sheet.findViewById(R.id.cv_salon).getVisibility());
        // The first refusal after choosing particulier concerns town and district, so this type
        // needs no name.
        assertEquals("Selectionner votre ville et quartier...", submitToast(sheet));
    }

    @Test
    public void clientStoresUsersAndOpensMainMenu() {
        ChooseScreen screen = start(ChooseScreen.class);
        screen.findViewById(R.id.cv_connection).performClick();
        // No sign-in or idle is needed here: the preference and the next screen are checked right
        // after the click.
        assertEquals("Users", stored("userType"));
        assertEquals(".MainMenu", next(screen));
    }

    @Test
    public void coiffeurIsRoutedByHisValidation() {
        ChooseScreen pending = signedIn("Pending").get();
        pending.findViewById(R.id.cv_inscription).performClick();
        idle();
        assertEquals(".MainCoiffeurPending", next(pending));
        assertEquals("Pending", stored("activity"));

        // Each signedIn call rebuilds the screen and rewrites the profile, so the three cases
        // share one test.
        ChooseScreen validated = signedIn("Validate").get();
        validated.findViewById(R.id.cv_inscription).performClick();
        idle();
        assertEquals(".MainMenuCoiffeur", next(validated));
        assertEquals("Coiffeur", stored("userType"));

        ChooseScreen fresh = signedIn(null).get();
        fresh.findViewById(R.id.cv_inscription).performClick();
        idle();
        // With no validation value the screen opens the registration sheet instead of another
        // screen.
        assertNull(next(fresh));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(sheet.findViewById(R.id.iv_photo1) != null);
    }

    @Test
    public void registrationRefusesEachMissingChoiceThenUploadsAndWritesTheRequest() {
        place("Ville", "v1", "Kara");
        place("Ville", "v2", "Lomé");
        place("Quartier", "q1", "Tokoin");
        place("Quartier", "q2", "Hédzranawoé");
        ActivityController<ChooseScreen> controller = signedIn(null);
        ChooseScreen screen = controller.get();
        screen.findViewById(R.id.cv_inscription).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();

        // Each refusal below is checked before the choice it names is made, so the toasts follow
        // the order in which the sheet checks its fields.
        assertEquals("Selectionner le type de coiffeur...", submitToast(sheet));
        click(sheet, R.id.cv_coiffeur_type);
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.cv_salon);
        assertEquals("Salon de coiffure", ((TextView) sheet.findViewById(R.id.tv_coiffeur_type)).getText().toString());

        assertEquals("Renseigner votre nom ou le nom de votre salon...", submitToast(sheet));
        ((EditText) sheet.findViewById(R.id.et_coiffeur)).setText("Salon Elite");

        assertEquals("Selectionner votre ville et quartier...", submitToast(sheet));
        RecyclerView towns = picker(sheet, R.id.cv_ville, "");
        // An empty search lists both towns; row 1 is Lomé, placed under key v2.
        assertEquals(2, towns.getChildCount());
        assertEquals("Lomé", rowName(towns, 1));
        towns.getChildAt(1).findViewById(R.id.llay_click).performClick();
        // The search hedz has no accent or capital, yet it still matches Hédzranawoé and excludes
        // Tokoin.
        RecyclerView districts = picker(sheet, R.id.cv_quartier, "hedz");
        assertEquals(1, districts.getChildCount());
        assertEquals("Hédzranawoé", rowName(districts, 0));
        districts.getChildAt(0).findViewById(R.id.llay_click).performClick();
        assertEquals("Lomé", ((TextView) sheet.findViewById(R.id.tv_ville)).getText().toString());
        assertEquals("Hédzranawoé", ((TextView) sheet.findViewById(R.id.tv_quartier)).getText().toString());

        // The position comes from the map screen ChooseScreen opens.
        assertEquals("Selectionner votre localisation...", submitToast(sheet));
        click(sheet, R.id.cv_localisation);
        Intent mapIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainMapCourseDepart.class.getName(), mapIntent.getComponent().getClassName());
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // This simulated fix at 6.1725, 1.2314 is the point the barber document must hold later.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(6.1725);
        here.setLongitude(1.2314);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
        // Pausing before the map opens and resuming after it finishes mimics coming back from the
        // map; the localisation mark is checked only after the resume.
        controller.pause();
        MainMapCourseDepart map = start(MainMapCourseDepart.class, mapIntent);
        map.findViewById(R.id.cv_commander).performClick();
        assertTrue(map.isFinishing());
        controller.resume();
        idle();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.iv_localisation).getVisibility());

        assertEquals("Selectionner le type de paiement...", submitToast(sheet));
        ((RadioButton) sheet.findViewById(R.id.rb_mois)).setChecked(true);
        assertEquals("Selectionner le type de syndicat...", submitToast(sheet));
        ((RadioButton) sheet.findViewById(R.id.rb_oui)).setChecked(true);
        // Answering yes to the syndicat question reveals the syndicat card, which then makes its
        // name required.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.cv_syndicat).getVisibility());
        assertEquals("Renseigner le nom de votre syndicat...", submitToast(sheet));
        ((EditText) sheet.findViewById(R.id.et_syndicat)).setText("Synacoti");
        assertEquals("Veuillez selectionner les images...", submitToast(sheet));

        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        for (int id : new int[]{R.id.iv_photo1, R.id.iv_photo2, R.id.iv_photo3}) {
            click(sheet, id);
            // Each photo slot starts a camera capture for result; the reply carries an 8 by 8
            // bitmap in the data extra, as a camera thumbnail would.
            Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        }
        click(sheet, R.id.cv_inscription);
        idle();

        // The three photos are found as files under the cache folder, named uid, uid followed by 2
        // and uid followed by 3, each with .jpg.
        File folder = new File(context().getCacheDir(), "storage/Togo/UsersImages");
        for (String name : new String[]{uid + ".jpg", uid + "2.jpg", uid + "3.jpg"}) {
            assertTrue(name, new File(folder, name).length() > 0);
        }
        Map<String, Object> user = read("Togo/Users/UsersCollection/" + uid);
        assertEquals("Pending", user.get("coiffeurValidate"));
        assertEquals("Salon Elite", user.get("coiffeur"));
        assertEquals("Salon de coiffure", user.get("coiffeurType"));
        Map<String, Object> barber = read("Togo/Barber/BarberCollection/" + uid);
        // Search tokens are the lower-cased words of the salon name, town and district, with
        // accents kept: Salon Elite, Lomé and Hédzranawoé give salon, elite, lomé and hédzranawoé.
        assertEquals(List.of("salon", "elite", "lomé", "hédzranawoé"), barber.get("coiffeur_search"));
        // nom_search comes from the nom preference Ama Koffi, split and lower-cased.
        assertEquals(List.of("ama", "koffi"), barber.get("nom_search"));
        // The geohash must equal the one GeoFireUtils computes from the same simulated fix.
        assertEquals(GeoFireUtils.getGeoHashForLocation(new GeoLocation(6.1725, 1.2314)), barber.get("user_geohash"));
        assertEquals(6.1725, ((Number) barber.get("user_latitude")).doubleValue(), 1e-9);
        assertEquals(0L, ((Number) barber.get("star5")).longValue());
        assertEquals(0L, ((Number) barber.get("sale")).longValue());
        assertEquals("Pending", barber.get("coiffeurValidate"));
        assertEquals("Mois", barber.get("paiement"));
        assertEquals("Synacoti", barber.get("syndicatNom"));
        // image2 holds the file URI of the second photo, uid followed by 2.jpg.
        assertEquals(android.net.Uri.fromFile(new File(folder, uid + "2.jpg")).toString(), barber.get("image2"));

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the final alert opens the pending screen and stores Pending under activity,
        // as the Pending route does.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(".MainCoiffeurPending", next(screen));
        assertEquals("Pending", stored("activity"));
    }
}
