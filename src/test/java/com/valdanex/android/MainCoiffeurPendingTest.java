/*
 * Checks MainCoiffeurPending, the screen a hairdresser waits on while the coiffeurValidate field
 * of his user document is Pending. The tests change that field in Firestore and check how the
 * screen reacts. Validate opens the hairdresser home and stores preferences, and Reject changes
 * the texts but keeps watching for a later change. Cancelling through two confirmations clears the
 * request, signs out and restarts the app.
 */
package com.valdanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.valdanex.android.settings.CurrentSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainCoiffeurPendingTest extends AppTest {

    /**
     * The signed-in user's document, written in setup and updated by the tests.
     */
    private String userPath;

    /** A signed-in hairdresser whose request waits, as ChooseScreen leaves him. */
    @Before
    public void pendingHairdresser() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("kofi@example.com", "secret");
        userPath = "Togo/Users/UsersCollection/" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        write(userPath, "nom", "Kofi Mensah", "pays", "Togo", "coiffeurValidate", "Pending");
        prefs("nom", "Kofi Mensah", "pays", "Togo", "activity", "Pending");
    }

    /**
     * Null when the key is absent.
     */
    private static String pref(String key) {
        return context().getSharedPreferences("online_data", 0).getString(key, null);
    }

    @Test
    public void validateOpensTheHairdresserHomeAndStoresThePreferences() {
        MainCoiffeurPending screen = start(MainCoiffeurPending.class);
        // While the status is Pending, nothing is opened.
        assertNull(next(screen));

        // The screen reacts to the document change without any user action.
        doc(userPath).update("coiffeurValidate", "Validate");
        idle();

        assertEquals(".MainMenuCoiffeur", next(screen));
        assertEquals("Coiffeur", pref("activity"));
        assertEquals("Coiffeur", pref("userType"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rejectChangesTheTextsAndALaterValidateStillMovesOn() {
        MainCoiffeurPending screen = start(MainCoiffeurPending.class);
        doc(userPath).update("coiffeurValidate", "Reject");
        idle();

        assertEquals("Compte rejeté", ((TextView) screen.findViewById(R.id.tv_text1)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tv_text2)).getText().toString().contains("rejeté"));
        assertNull(next(screen));

        // The listener is still active after a rejection.
        doc(userPath).update("coiffeurValidate", "Validate");
        idle();
        assertEquals(".MainMenuCoiffeur", next(screen));
    }

    @Test
    public void cancelAfterConfirmationClearsTheRequestSignsOutAndRestarts() {
        MainCoiffeurPending screen = start(MainCoiffeurPending.class);
        screen.findViewById(R.id.cv_option1).performClick();
        // Confirms the first dialog: only the request field is removed, and the rest of the
        // document stays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(read(userPath).get("coiffeurValidate"));
        assertEquals("Kofi Mensah", read(userPath).get("nom"));
        assertNull(next(screen));

        // A second dialog follows; confirming it signs out, empties online_data, clears the
        // session user and opens SplashScreen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(context().getSharedPreferences("online_data", 0).getAll().isEmpty());
        assertNull(CurrentSession.currentUser);
        assertEquals(".SplashScreen", next(screen));
        assertTrue(screen.isFinishing());
    }
}
