/*
 * Tests the hairdresser's home screen. openHome signs in, stores the session preferences, writes
 * the user and barber documents for that uid, and starts the screen. The screen shows the profile
 * from the barber document and the validation state from the user document. The tests drive the
 * profile photo dialog, the switch from pending to validated, the menu entries and logout. In the
 * pending test the user document is rewritten while the screen is open, so the screen has to
 * follow changes, not only the first read.
 */
package com.valdanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.valdanex.android.model.Barber;
import com.valdanex.android.settings.CurrentSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

public class MainMenuCoiffeurTest extends AppTest {

    private String uid;

    /** A signed-in hairdresser whose user document holds the given state, with his barber document. */
    private MainMenuCoiffeur openHome(String state) {
        // getResult() is read at once, so the sign-in task has already completed here.
        uid = FirebaseAuth.getInstance().signInWithEmailAndPassword("awa@salon.tg", "secret").getResult().getUser().getUid();
        prefs("activity", "Main", "userType", "Coiffeur", "pays", "Togo");
        // coiffeurValidate carries the state under test, Validate or Pending.
        write("Togo/Users/UsersCollection/" + uid, "nom", "Awa", "coiffeurValidate", state);
        write("Togo/Barber/BarberCollection/" + uid, "coiffeur", "Salon Awa", "coiffeurType", "Salon",
                "star", 4.5, "ville", "Lomé", "quartier", "Bè", "phone", "+22890000000");
        return start(MainMenuCoiffeur.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * inJustDecodeBounds decodes only the header, filling outWidth and outHeight without
     * allocating the bitmap.
     */
    private static int[] size(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    @Test
    public void homeShowsProfileAndReplacesPhoto() {
        MainMenuCoiffeur home = openHome("Validate");
        assertEquals("Salon Awa", text(home, R.id.tv_nom));
        assertEquals("Salon", text(home, R.id.tv_type));
        // Town and district are joined with a comma.
        assertEquals("Lomé, Bè", text(home, R.id.tv_lieux));
        assertEquals(4.5f, ((RatingBar) home.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals("Compte vérifié", text(home, R.id.tv_state));
        assertEquals(View.VISIBLE, home.findViewById(R.id.llay_menu).getVisibility());

        home.findViewById(R.id.cv_profil).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.cv_send).performClick();
        // Sending before a picture is chosen is refused with a toast.
        assertEquals("Aucun image selectionnée...", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.inputImage).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery answers a content Uri of a 1600x1200 picture.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://gallery/images/7");
        shadowOf(context().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // receiveResult hands the gallery answer to the screen's result callback, which opens the
        // registered content Uri through the resolver.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        dialog.findViewById(R.id.cv_send).performClick();
        idle();

        // The uploaded files are kept under the cache dir, at the storage path of the profile
        // images.
        File folder = new File(context().getCacheDir(), "storage/Togo/ProfilImages");
        File image = new File(folder, uid + ".jpg");
        File thumb = new File(folder, uid + "_thumb.jpg");
        // Width is capped at 800 for the image and 400 for the thumbnail, keeping the aspect
        // ratio: 1600x1200 gives 800x600 and 400x300.
        assertEquals(800, size(image)[0]);
        assertEquals(600, size(image)[1]);
        assertEquals(400, size(thumb)[0]);
        assertEquals(300, size(thumb)[1]);
        // Both documents receive the same image and thumb URLs, here the file Uris of the stored
        // files.
        for (String path : new String[]{"Togo/Users/UsersCollection/" + uid, "Togo/Barber/BarberCollection/" + uid}) {
            Map<String, Object> data = read(path);
            assertEquals(Uri.fromFile(image).toString(), data.get("image"));
            assertEquals(Uri.fromFile(thumb).toString(), data.get("thumb"));
        }
        // After the upload the screen starts itself again and finishes.
        assertEquals(".MainMenuCoiffeur", next(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void pendingStateHidesMenuUntilValidated() {
        MainMenuCoiffeur home = openHome("Pending");
        assertEquals("Compte en attente de vérification", text(home, R.id.tv_state));
        assertEquals(View.VISIBLE, home.findViewById(R.id.progress_bar_pending).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.llay_menu).getVisibility());

        // Only the validation state changes; idle() delivers the new snapshot to the open screen.
        write("Togo/Users/UsersCollection/" + uid, "nom", "Awa", "coiffeurValidate", "Validate");
        idle();
        assertEquals("Compte vérifié", text(home, R.id.tv_state));
        assertEquals(View.GONE, home.findViewById(R.id.progress_bar_pending).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llay_menu).getVisibility());
    }

    @Test
    public void menuOpensSettingsAndOrdersAndLogoutRestarts() {
        MainMenuCoiffeur home = openHome("Validate");
        home.findViewById(R.id.cv_setting).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(MainCoiffeurSetting.class.getName(), settings.getComponent().getClassName());
        // The settings screen receives the barber document as a Serializable extra.
        assertEquals("Salon Awa", ((Barber) settings.getSerializableExtra("barber")).getCoiffeur());
        home.findViewById(R.id.cv_commande).performClick();
        assertEquals(".coiffeur.CoiffeurCommande", next(home));

        home.findViewById(R.id.iv_exit).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Nothing is started before the logout is confirmed.
        assertNull(next(home));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Logout signs out, clears the online_data preferences and the in-memory user, then
        // restarts from the splash screen.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(context().getSharedPreferences("online_data", 0).getAll().isEmpty());
        assertNull(CurrentSession.currentUser);
        assertEquals(".SplashScreen", next(home));
        assertTrue(home.isFinishing());
    }
}
