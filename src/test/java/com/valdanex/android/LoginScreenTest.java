/*
 * Drives LoginScreen through its sign-in paths and checks what each path leaves behind: user
 * documents under Togo in Firestore, the online_data preferences, toasts, and the screen it opens
 * next. The phone tests share two helpers: askCode starts a fresh screen, fills the form and asks
 * for a code, and validate types a code and confirms it. The code to type comes from
 * PhoneAuthProvider.lastSmsCode for the full number. uidOf signs a number in once to learn its
 * uid, so a test can seed documents keyed by that uid.
 */
package com.valdanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LoginScreenTest extends AppTest {

    /**
     * The full number the form yields for index "+228" with either "90 00 00 00" or "90000000":
     * the spaces are dropped and the index goes in front.
     */
    private static final String NUMBER = "+22890000000";

    /** Opens the phone form ("Client") and asks for a code with these fields. */
    private static LoginScreen askCode(String index, String number, String name) {
        // A new screen per call, so a test that calls this several times sees only the latest
        // toast.
        LoginScreen screen = start(LoginScreen.class);
        screen.findViewById(R.id.cv_client_choise).performClick();
        type(screen, R.id.et_index, index);
        type(screen, R.id.et_number, number);
        type(screen, R.id.et_nom, name);
        screen.findViewById(R.id.cv_connection).performClick();
        // Runs the posted verification work so the code is sent, or the refusal shown, before the
        // screen is returned.
        idle();
        return screen;
    }

    private static void type(LoginScreen screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static void validate(LoginScreen screen, String code) {
        type(screen, R.id.et_codeVerification, code);
        screen.findViewById(R.id.cv_valider).performClick();
        idle();
    }

    /** The uid the auth stand-in gives this number (signs in through it, then out). */
    private static String uidOf(String number) {
        // A one-slot array, because the anonymous callback can only write to an effectively final
        // local.
        final String[] id = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(number, 60, TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        id[0] = verificationId;
                    }

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }
                });
        // Runs the looper so onCodeSent has filled id[0] before it is used.
        idle();
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(id[0], PhoneAuthProvider.lastSmsCode(number)));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Signing out leaves no current user, so the screen under test signs in from scratch.
        FirebaseAuth.getInstance().signOut();
        return uid;
    }

    /**
     * Reads a string from the online_data preferences, or null when the key was never stored.
     */
    private static String pref(String key) {
        return context().getSharedPreferences("online_data", 0).getString(key, null);
    }

    @Test
    public void newNumberSignsUpInOneBatchAndOpensChooseScreen() {
        // The stored phone is NUMBER, and phone_search keeps only the eight local digits without
        // the index.
        LoginScreen screen = askCode("+228", "90 00 00 00", "Kofi Mensah");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linearLayoutCode).getVisibility());

        validate(screen, PhoneAuthProvider.lastSmsCode(NUMBER));

        // A number with no UsersPhone entry is new, so the phone index, user document and token
        // document are all written for the signed-in uid.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, read("Togo/UsersPhone/UsersPhoneCollection/" + NUMBER).get("uid"));
        Map<String, Object> user = read("Togo/Users/UsersCollection/" + uid);
        assertEquals("Kofi Mensah", user.get("nom"));
        assertEquals(NUMBER, user.get("phone"));
        assertEquals("90000000", user.get("phone_search"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), read("Togo/Token/Users/" + uid).get("token"));
        assertEquals("Kofi Mensah", pref("nom"));
        assertEquals(NUMBER, pref("phone"));
        assertEquals("Togo", pref("pays"));
        assertEquals(".ChooseScreen", next(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void knownNumberReadsItsStoredProfile() {
        // Seeds the phone index and the user document under the uid this number signs in with, so
        // the screen finds an existing account.
        String uid = uidOf(NUMBER);
        write("Togo/UsersPhone/UsersPhoneCollection/" + NUMBER, "phone", NUMBER, "uid", uid);
        write("Togo/Users/UsersCollection/" + uid, "uid", uid, "nom", "Ama Stored", "phone", NUMBER);

        // The typed name differs from the stored one; the assertions show that the stored name
        // wins and is not overwritten.
        LoginScreen screen = askCode("+228", "90000000", "Other Name");
        validate(screen, PhoneAuthProvider.lastSmsCode(NUMBER));

        assertEquals("Ama Stored", read("Togo/Users/UsersCollection/" + uid).get("nom"));
        assertEquals("Ama Stored", pref("nom"));
        assertEquals(".ChooseScreen", next(screen));
    }

    @Test
    public void formIsCheckedInOrder() {
        // Each form is refused with the toast for its first bad field, checked in the order index,
        // number, name, then a name without a space.
        askCode("", "", "");
        assertEquals("Veuillez renseigner l'indicatif du pays...", ShadowToast.getTextOfLatestToast());
        askCode("+228", "", "");
        assertEquals("Veuillez renseigner votre numéro de téléphone...", ShadowToast.getTextOfLatestToast());
        askCode("+228", "90000000", "");
        assertEquals("Veuillez renseigner votre nom...", ShadowToast.getTextOfLatestToast());
        askCode("+228", "90000000", "Kofi");
        assertEquals("Votre nom et prénom doit etre séparer d'une espace...", ShadowToast.getTextOfLatestToast());
        // None of the refused forms reached the provider, so no code was sent to NUMBER.
        assertNull(PhoneAuthProvider.lastSmsCode(NUMBER));

        // A number the provider refuses brings the form back with its message.
        LoginScreen screen = askCode("+228", "9000abc", "Kofi Mensah");
        assertEquals("Numéro incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.linearLayoutCode).getVisibility());
    }

    @Test
    public void emptyAndWrongCodesAreRefusedThenResendGivesANewCode() {
        LoginScreen screen = askCode("+228", "90000000", "Kofi Mensah");
        String first = PhoneAuthProvider.lastSmsCode(NUMBER);

        validate(screen, "");
        assertEquals("Veuillez entrer le code de vérification...", ShadowToast.getTextOfLatestToast());
        // Picks a six-digit code that differs from the one sent, whatever that code is.
        validate(screen, first.equals("000000") ? "111111" : "000000");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Le code de vérification est incorecte"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(next(screen));

        View resend = screen.findViewById(R.id.cv_renvoyer);
        assertEquals(View.GONE, resend.getVisibility());
        // The resend card is hidden at first and shows after 61 seconds of simulated main-looper
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        idle();
        // After a resend the countdown label shows 59 seconds left, so the timer started over.
        assertTrue(((TextView) screen.findViewById(R.id.tv_renvoyer)).getText().toString().contains("dans: 59"));

        validate(screen, PhoneAuthProvider.lastSmsCode(NUMBER));
        assertEquals(".ChooseScreen", next(screen));
    }

    @Test
    public void chauffeurShowsLoadingForASecondAndMailLinkOpensAdminLogin() throws InterruptedException {
        LoginScreen screen = start(LoginScreen.class);
        screen.findViewById(R.id.cv_chauffeur_choise).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Waits at most 3 seconds of real time (30 rounds of 100 ms), running the looper each
        // round so the dismissal can be delivered.
        for (int i = 0; i < 30 && loading.isShowing(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(loading.isShowing());

        screen.findViewById(R.id.login_mail).performClick();
        assertEquals(".admin.LoginScreenAdmin", next(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void googleCardSignsUpWithTheGivenNumberAndACancelledPickerClosesTheDialog() {
        LoginScreen screen = start(LoginScreen.class);
        // The Google card starts the account picker for a result, which the test answers with an
        // account email and display name.
        screen.findViewById(R.id.cv_google).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, GoogleSignIn.resultIntent("kofi@gmail.com", "Kofi Mensah"));
        idle();
        // The latest dialog asks for a phone number; "90000000" comes out as NUMBER, so the Togo
        // index is put in front.
        Dialog numberDialog = ShadowDialog.getLatestDialog();
        ((EditText) numberDialog.findViewById(R.id.et_number)).setText("90000000");
        numberDialog.findViewById(R.id.cv_send).performClick();
        idle();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, read("Togo/UsersPhone/UsersPhoneCollection/" + NUMBER).get("uid"));
        Map<String, Object> user = read("Togo/Users/UsersCollection/" + uid);
        assertEquals("Kofi Mensah", user.get("nom"));
        assertEquals("kofi@gmail.com", user.get("gmail"));
        assertEquals(NUMBER, pref("phone"));
        assertEquals(".ChooseScreen", next(screen));

        // A second screen covers the cancel path: the loading dialog the card shows closes when
        // the picker returns RESULT_CANCELED with no data.
        screen = start(LoginScreen.class);
        screen.findViewById(R.id.cv_google).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(loading.isShowing());
    }
}
