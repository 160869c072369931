/*
 * Checks the admin login screen: the first account to sign in becomes the administrator, and later
 * accounts need an existing record. A wrong password or an empty field is refused. A successful
 * sign-in stores the messaging token, sets the admin session preference, opens the menu and
 * finishes the login screen.
 */
package com.valdanex.android.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valdanex.android.AppTest;
import com.valdanex.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class LoginScreenAdminTest extends AppTest {

    /**
     * Starts a new login screen for each attempt, fills both fields, clicks connect and idles so
     * the sign-in and store reads finish.
     */
    private static LoginScreenAdmin signIn(String mail, String password) {
        LoginScreenAdmin screen = start(LoginScreenAdmin.class);
        ((EditText) screen.findViewById(R.id.et_mail)).setText(mail);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        screen.findViewById(R.id.tv_connection).performClick();
        idle();
        return screen;
    }

    @Test
    public void firstSignInRegistersTheAdminAndOpensTheMenu() {
        // With no administrator record yet, signing in creates one keyed by the mail, holding the
        // mail, the auth uid and the Admin type.
        LoginScreenAdmin screen = signIn("chef@salon.tg", "secret1");

        Map<String, Object> admin = read("Togo/Administrateur/List/chef@salon.tg");
        assertEquals("chef@salon.tg", admin.get("mail"));
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), admin.get("uid"));
        assertEquals("Admin", admin.get("type"));
        assertEquals(".admin.AdminMenu", next(screen));
        assertTrue(screen.isFinishing());
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                read("Togo/Token/Users/staff@site-one.example").get("token"));
        assertEquals("Administrateur", context().getSharedPreferences("online_data", 0).getString("activity", null));
    }

    @Test
    public void onceAnAdministratorExistsAnAccountWithoutRecordIsRefusedAndSignedOut() {
        // An administrator record already exists, so an account without its own record must be
        // refused.
        write("Togo/Administrateur/List/patron@salon.tg", "nom", "Admin", "type", "Admin", "mail", "patron@salon.tg");
        LoginScreenAdmin screen = signIn("chef@salon.tg", "secret1");

        assertEquals("Ce compte n'est pas administrateur...", ShadowToast.getTextOfLatestToast());
        assertNull(read("Togo/Administrateur/List/chef@salon.tg"));
        // The refused account is signed out, no screen starts, the fields are enabled again for
        // another try and no session preference is written.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(next(screen));
        assertTrue(screen.findViewById(R.id.et_mail).isEnabled());
        assertNull(context().getSharedPreferences("online_data", 0).getString("activity", null));
    }

    @Test
    public void knownAdminIsLetInAndAWrongPasswordIsRefused() {
        // This first sign-in registers the record that lets the account through later.
        assertEquals(".admin.AdminMenu", next(signIn("chef@salon.tg", "secret1")));
        FirebaseAuth.getInstance().signOut();

        LoginScreenAdmin wrong = signIn("chef@salon.tg", "other");
        // The wrong-password toast is checked only by its start, so text after it does not matter.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Email ou mot de passe incorrecte..."));
        assertNull(next(wrong));
        assertTrue(wrong.findViewById(R.id.et_mail).isEnabled());

        LoginScreenAdmin again = signIn("chef@salon.tg", "secret1");
        assertEquals(".admin.AdminMenu", next(again));
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                read("Togo/Token/Users/staff@site-two.example").get("token"));
    }

    @Test
    public void mailThenPasswordAreRequired() {
        // The mail is checked before the password, each with its own toast, and neither case signs
        // anyone in.
        LoginScreenAdmin screen = signIn("", "secret1");
        assertEquals("Veuillez renseigner votre numéro...", ShadowToast.getTextOfLatestToast());
        screen = signIn("chef@salon.tg", "");
        assertEquals("Veuillez renseigner votre mot de passe...", ShadowToast.getTextOfLatestToast());
        assertNull(next(screen));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
