/*
 * Tests the client's home screen, MainMenu. signIn stores the session preferences and the user
 * document, and each test then writes the backend data the screen reads: categories, slides,
 * reviews, notifications and the barber document. The test starts the screen and follows clicks
 * through its dialogs and sheets to the intents started and the documents written. The options
 * behind rl_option require the user document to have arrived, and the hairdresser space also
 * requires the barber document. Registration fills a form in a bottom sheet, leaves for the map
 * screen and comes back through onResume with CurrentSession.currentLocalisation set. Both photo
 * tests share one pick-and-send path.
 */
package com.valdanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.valdanex.android.model.Barber;
import com.valdanex.android.model.MyLocalisation;
import com.valdanex.android.model.Notification;
import com.valdanex.android.settings.CurrentSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class MainMenuTest extends AppTest {

    /**
     * The stored phone, which registration later copies into the barber document.
     */
    private static final String PHONE = "+22890000001";
    private String uid;

    /** Signs the user in through the auth stand-in and stores the session. */
    private void signIn(String coiffeurValidate) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("jean@mail.tg", "secret");
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        prefs("nom", "Jean Dupont", "phone", PHONE, "pays", "Togo", "activity", "Users", "userType", "Users");
        // coiffeurValidate is null for a client who never registered, and Pending or Validate for
        // a hairdresser.
        write("Togo/Users/UsersCollection/" + uid, "nom", "Jean Dupont", "uid", uid, "phone", PHONE,
                "pays", "Togo", "coiffeurValidate", coiffeurValidate);
    }

    private static String imageFile(String name, int width, int height) throws Exception {
        // Writes a PNG of the given size to the cache dir and returns its path; slide values and
        // the picked photo use such paths.
        File file = new File(context().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void click(Dialog dialog, int id) {
        // Clicks, then idles, so posted work and backend callbacks run before the next lookup.
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Opens the profile options and clicks one of them. */
    private static void option(MainMenu home, int id) {
        home.findViewById(R.id.rl_option).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), id);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks the row named name in the town or district sheet, after searching for query. */
    private static void pickPlace(String query, String name) {
        // The sheet filters as the query is typed, ignoring case and accents: lome matches Lomé
        // and hedz matches Hédzranawoé.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_search)).setText(query);
        RecyclerView rows = sheet.findViewById(R.id.recycler_categorie_sous);
        // Exactly one row must match, so the other town or district written by place() is filtered
        // out.
        assertEquals(1, rows.getChildCount());
        assertEquals(name, ((TextView) rows.getChildAt(0).findViewById(R.id.tv_nom)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.llay_click).performClick();
    }

    private static void place(String type, String... names) {
        for (String name : names) {
            // push() gives each entry its own generated key under VilleQuartier, in the Ville or
            // Quartier list.
            FirebaseDatabase.getInstance().getReference().child("Togo").child("VilleQuartier").child(type).push()
                    .setValue(Collections.singletonMap("nom", name));
        }
    }

    private static int slideWidth(MainMenu home, int index) {
        // The pager's first child is the RecyclerView holding its pages.
        RecyclerView pages = (RecyclerView) ((ViewGroup) home.findViewById(R.id.viewPager)).getChildAt(0);
        // All five pages must be bound, so the index maps straight to slide order.
        assertEquals(5, pages.getChildCount());
        ImageView page = pages.getChildAt(index).findViewById(R.id.image_view);
        // The bitmap width tells which slide is shown, because each slide was drawn with its own
        // width.
        return ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void homeShowsTilesSheetSlidesReviewsAndBell() throws Exception {
        signIn(null);
        write("Togo/Categorie/Niveau2/c1", "nom", "Degrade", "parentNom", "Coupe", "prix", 1500L);
        write("Togo/Categorie/Niveau2/c2", "nom", "Afro", "parentNom", "Coupe", "prix", 2000L);
        write("Togo/Categorie/Niveau2/c3", "nom", "Nattes", "parentNom", "Tresse", "prix", 3000L);
        // Alternating key/path pairs: for i = 1, slides[0] is slide1 and slides[1] is an image 11
        // px wide; widths run from 11 to 15, all 10 px high.
        Object[] slides = new Object[10];
        for (int i = 1; i <= 5; i++) {
            slides[2 * i - 2] = "slide" + i;
            slides[2 * i - 1] = imageFile("slide" + i, 10 + i, 10);
        }
        write("Togo/Slide/Image/Link", slides);
        // Six reviews with timestamps 1000 to 6000; the home shows only five, newest first, so the
        // first row is Client6.
        for (int i = 1; i <= 6; i++) {
            write("Togo/VoteService/VoteServiceCollection/v" + i, "nom", "Client" + i, "message", "Bien " + i,
                    "star", 4, "date", "0" + i + "/01/2025", "timestamp", new Date(i * 1000L));
        }
        // Two unread notifications; the bell opens the one with the later timestamp.
        write("Togo/Notification/" + uid + "/Notification/Collection/n1", "message", "old", "read", false,
                "timestamp", new Date(1000));
        write("Togo/Notification/" + uid + "/Notification/Collection/n2", "message", "new", "read", false,
                "timestamp", new Date(2000));

        MainMenu home = start(MainMenu.class);

        // The greeting uses the first word of the stored name.
        assertEquals("Hi, Jean", ((TextView) home.findViewById(R.id.tv_text)).getText().toString());
        RecyclerView tiles = home.findViewById(R.id.recycler_menu);
        // Tile labels come in a fixed order and do not depend on the categories written: Teinte
        // and Autres have none.
        String[] names = {"Coupe", "Tresse", "Teinte", "Autres"};
        assertEquals(4, tiles.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) tiles.getChildAt(i).findViewById(R.id.tv_nom)).getText().toString());
        }

        // The slider: five pages, each showing its slide; a changed slide replaces the old one.
        for (int i = 0; i < 5; i++) {
            assertEquals(11 + i, slideWidth(home, i));
        }
        // Updating slide1 to a 30 px image makes the slider redraw page 0, so the slider follows
        // changes to the document.
        doc("Togo/Slide/Image/Link").update("slide1", imageFile("new", 30, 10));
        idle();
        assertEquals(30, slideWidth(home, 0));

        // Reviews: the five newest, newest first.
        RecyclerView reviews = home.findViewById(R.id.recyclerView_avis);
        assertEquals(5, reviews.getChildCount());
        assertEquals("Client6", ((TextView) reviews.getChildAt(0).findViewById(R.id.tv_text2)).getText().toString());
        home.findViewById(R.id.tv_all_avis).performClick();
        assertEquals(".MainCommentaire", next(home));

        // Bell for the newest unread notification.
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_icon_notification).getVisibility());
        home.findViewById(R.id.rl_icon_notification).performClick();
        Intent bell = shadowOf(home).getNextStartedActivity();
        assertEquals(".MainNotification", bell.getComponent().getShortClassName());
        assertEquals("new", ((Notification) bell.getSerializableExtra("notification")).getMessage());

        // Tile "Coupe" opens its sheet; a row opens the booking.
        tiles.getChildAt(0).findViewById(R.id.llay_click).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView rows = sheet.findViewById(R.id.recycler_categorie_sous);
        // The Coupe sheet lists only the categories whose parentNom is Coupe; Nattes, under
        // Tresse, is left out.
        assertEquals(2, rows.getChildCount());
        assertEquals("Afro", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_nom)).getText().toString());
        // The price is shown with a space as thousands separator, followed by FCFA.
        assertEquals("2 000 FCFA", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_prix)).getText().toString());
        // Row 1 is Degrade; its name and price reach the booking screen as the type and prix
        // extras.
        rows.getChildAt(1).findViewById(R.id.llay_click).performClick();
        Intent booking = shadowOf(home).getNextStartedActivity();
        assertEquals(".MainCoiffeurCommande", booking.getComponent().getShortClassName());
        assertEquals("Degrade", booking.getStringExtra("type"));
        assertEquals(1500L, booking.getLongExtra("prix", 0));
    }

    @Test
    public void bellStaysHiddenWithoutNotificationsAndWhenTheNewestIsRead() {
        signIn(null);
        MainMenu home = start(MainMenu.class);
        // With no notifications the bell is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.rl_icon_notification).getVisibility());
        write("Togo/Notification/" + uid + "/Notification/Collection/n1", "read", false, "timestamp", new Date(1000));
        write("Togo/Notification/" + uid + "/Notification/Collection/n2", "read", true, "timestamp", new Date(2000));
        idle();
        // The newest notification is read, so the bell stays hidden even though an older one is
        // unread: only the newest counts.
        assertEquals(View.GONE, home.findViewById(R.id.rl_icon_notification).getVisibility());
    }

    @Test
    public void optionsWaitForTheUserAndTheSpaceForValidation() {
        signIn("Pending");
        // The user's document arrives at the first idle of the main looper: a click before it is refused.
        ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).create().start().resume();
        MainMenu home = controller.get();
        home.findViewById(R.id.rl_option).performClick();
        assertEquals("Chargement de vos données utilisateur en cours...", ShadowToast.getTextOfLatestToast());
        // The refused click opens no options dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // visible() runs the pending looper work, delivering the user document before the options
        // are used.
        controller.visible();

        // A pending user without a barber document is refused the hairdresser space.
        option(home, R.id.cv_coiffeur_espace);
        assertEquals("Données coiffeur non chargées, veuillez rechargé la page...", ShadowToast.getTextOfLatestToast());
        // The orders entry opens the order list whatever the validation state.
        option(home, R.id.cv_commande);
        assertEquals(".MainCommande", next(home));

        // Back only asks for confirmation; the screen finishes after the positive button.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        confirm();
        assertTrue(home.isFinishing());
    }

    @Test
    public void validatedSpaceOpensSettingsAndOrdersAndLogoutRestarts() {
        signIn("Validate");
        // With a validated barber document, the hairdresser space opens a dialog offering settings
        // and orders.
        write("Togo/Barber/BarberCollection/" + uid, "uid", uid, "coiffeur", "Eden", "coiffeurValidate", "Validate");
        MainMenu home = start(MainMenu.class);

        option(home, R.id.cv_coiffeur_espace);
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.cv_setting);
        Intent setting = shadowOf(home).getNextStartedActivity();
        assertEquals(".MainCoiffeurSetting", setting.getComponent().getShortClassName());
        // The settings screen receives the barber document as a Serializable extra.
        assertEquals("Eden", ((Barber) setting.getSerializableExtra("barber")).getCoiffeur());
        option(home, R.id.cv_coiffeur_espace);
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.cv_commande);
        assertEquals(".coiffeur.CoiffeurCommande", next(home));

        option(home, R.id.cv_deconnecter);
        confirm();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(context().getSharedPreferences("online_data", 0).getAll().isEmpty());
        assertNull(CurrentSession.currentUser);
        assertEquals(".SplashScreen", next(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void registrationFromTheMenuWritesTheRequest() {
        signIn(null);
        place("Ville", "Lomé", "Kara");
        place("Quartier", "Bè", "Hédzranawoé");
        // Camera permission is granted ahead, so each photo button starts the camera directly.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
        MainMenu home = controller.get();

        option(home, R.id.cv_coiffeur);
        Dialog sheet = ShadowDialog.getLatestDialog();
        click(sheet, R.id.cv_inscription);
        // The form checks its fields in order: the first submit fails on the missing type, the
        // second on the missing location.
        assertEquals("Selectionner le type de coiffeur...", ShadowToast.getTextOfLatestToast());
        click(sheet, R.id.cv_coiffeur_type);
        // The salon choice is stored as "Salon de coiffure".
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.cv_salon);
        ((EditText) sheet.findViewById(R.id.et_coiffeur)).setText("Eden Coiffure");
        click(sheet, R.id.cv_ville);
        pickPlace("lome", "Lomé");
        click(sheet, R.id.cv_quartier);
        pickPlace("hedz", "Hédzranawoé");
        click(sheet, R.id.cv_inscription);
        assertEquals("Selectionner votre localisation...", ShadowToast.getTextOfLatestToast());
        click(sheet, R.id.cv_localisation);
        assertEquals(".MainMapCourseDepart", next(home));
        // Sets the location as the map screen does on commander; pause and resume make the home
        // read it back into the form.
        CurrentSession.currentLocalisation = new MyLocalisation(new LatLng(6.13, 1.22));
        controller.pause().resume();
        // rb_immediat is stored as paiement Immediat, and rb_non as syndicat false.
        click(sheet, R.id.rb_immediat);
        click(sheet, R.id.rb_non);
        for (int id : new int[]{R.id.iv_photo1, R.id.iv_photo2, R.id.iv_photo3}) {
            click(sheet, id);
            Intent camera = shadowOf(home).getNextStartedActivity();
            // Each camera result returns an 8x8 bitmap in the data extra, one per photo slot.
            shadowOf(home).receiveResult(camera, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        }
        click(sheet, R.id.cv_inscription);

        Map<String, Object> user = read("Togo/Users/UsersCollection/" + uid);
        assertEquals("Pending", user.get("coiffeurValidate"));
        assertEquals("Eden Coiffure", user.get("coiffeur"));
        assertEquals("Salon de coiffure", user.get("coiffeurType"));
        Map<String, Object> barber = read("Togo/Barber/BarberCollection/" + uid);
        assertEquals("Pending", barber.get("coiffeurValidate"));
        // coiffeur_search holds the lowercase words of the name, then the town and the district.
        assertEquals(Arrays.asList("eden", "coiffure", "lomé", "hédzranawoé"), barber.get("coiffeur_search"));
        // The location from CurrentSession is written as a latitude along with a geohash.
        assertEquals(6.13, barber.get("user_latitude"));
        assertNotNull(barber.get("user_geohash"));
        assertEquals("Immediat", barber.get("paiement"));
        assertEquals(false, barber.get("syndicat"));
        assertEquals(PHONE, barber.get("phone"));
        // The three photos are stored as uid.jpg, uid2.jpg and uid3.jpg under UsersImages.
        File photos = new File(context().getCacheDir(), "storage/Togo/UsersImages");
        assertEquals(Uri.fromFile(new File(photos, uid + ".jpg")).toString(), barber.get("image1"));
        assertEquals(Uri.fromFile(new File(photos, uid + "2.jpg")).toString(), barber.get("image2"));
        assertEquals(Uri.fromFile(new File(photos, uid + "3.jpg")).toString(), barber.get("image3"));
        // A final confirmation returns to the home screen.
        confirm();
        assertEquals(".MainMenu", next(home));
    }

    @Test
    public void newProfilePhotoIsResizedUploadedAndWrittenToBothDocuments() throws Exception {
        signIn("Validate");
        write("Togo/Barber/BarberCollection/" + uid, "uid", uid, "coiffeurValidate", "Validate");
        MainMenu home = start(MainMenu.class);
        sendPhoto(home);

        File dir = new File(context().getCacheDir(), "storage/Togo/ProfilImages");
        Bitmap image = BitmapFactory.decodeFile(new File(dir, uid + ".jpg").getPath());
        Bitmap thumb = BitmapFactory.decodeFile(new File(dir, uid + "_thumb.jpg").getPath());
        // 1000x500 is scaled to 800x400 and its thumbnail to 400x200, keeping the aspect ratio.
        assertEquals(800, image.getWidth());
        assertEquals(400, image.getHeight());
        assertEquals(400, thumb.getWidth());
        assertEquals(200, thumb.getHeight());
        Map<String, Object> user = read("Togo/Users/UsersCollection/" + uid);
        Map<String, Object> barber = read("Togo/Barber/BarberCollection/" + uid);
        assertTrue(((String) user.get("image")).endsWith(uid + ".jpg"));
        assertTrue(((String) user.get("thumb")).endsWith(uid + "_thumb.jpg"));
        // The barber document gets the same URLs as the user document.
        assertEquals(user.get("image"), barber.get("image"));
        assertEquals(user.get("thumb"), barber.get("thumb"));
        assertEquals(".MainMenu", next(home));
    }

    @Test
    public void aClientsPhotoGoesToTheUserDocumentAlone() throws Exception {
        signIn(null);
        MainMenu home = start(MainMenu.class);
        sendPhoto(home);

        assertTrue(((String) read("Togo/Users/UsersCollection/" + uid).get("image")).endsWith(uid + ".jpg"));
        // A client has no barber document, and the photo does not create one.
        assertNull(read("Togo/Barber/BarberCollection/" + uid));
        assertEquals(".MainMenu", next(home));
    }

    /** Picks a 1000x500 photo in the profile dialog and sends it (an empty send is refused first). */
    private static void sendPhoto(MainMenu home) throws Exception {
        option(home, R.id.cv_profil);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, R.id.cv_send);
        assertEquals("Aucun image selectionnée...", ShadowToast.getTextOfLatestToast());
        click(dialog, R.id.inputImage);
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A gallery answers with a content Uri; the resolver reads the picked file from it.
        Uri picked = Uri.parse("content://gallery/images/7");
        // Registering a stream for the content Uri lets the screen open the picked photo through
        // the resolver.
        shadowOf(context().getContentResolver()).registerInputStream(picked,
                new FileInputStream(imageFile("photo", 1000, 500)));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        click(dialog, R.id.cv_send);
    }
}
