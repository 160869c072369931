/*
 * Checks the admin menu: each card starts its screen, and the category dialog's three options each
 * open a screen with a matching type extra. It also checks that tapping the logo saves the
 * messaging token and that logging out signs out, clears the session preference and returns to the
 * splash screen.
 */
package com.valdanex.android.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.valdanex.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AdminMenuTest extends AdminScreenTest {

    /**
     * Clicks a card and returns what next reports for the screen the menu started, compared
     * against short class names.
     */
    private static String opened(AdminMenu menu, int card) {
        menu.findViewById(card).performClick();
        return next(menu);
    }

    @Test
    public void cardsOpenTheirScreens() {
        AdminMenu menu = start(AdminMenu.class);
        assertEquals(".admin.AdminInscription", opened(menu, R.id.cv_validation));
        assertEquals(".admin.AdminCoiffeur", opened(menu, R.id.cv_coiffeur));
        assertEquals(".admin.AdminCommande", opened(menu, R.id.cv_commande));
        assertEquals(".admin.AdminUsers", opened(menu, R.id.cv_user));

        // Option 1 opens the category screen with no type extra; options 2 and 3 open the
        // town/district screen with "Ville" and "Quartier".
        int[] options = {R.id.llay_option1, R.id.llay_option2, R.id.llay_option3};
        String[] types = {null, "Ville", "Quartier"};
        for (int i = 0; i < 3; i++) {
            menu.findViewById(R.id.cv_categorie).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.findViewById(options[i]).performClick();
            // Choosing an option dismisses the dialog before the screen starts.
            assertFalse(dialog.isShowing());
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(i == 0 ? AdminCategorie.class.getName() : AdminVilleQuartier.class.getName(),
                    intent.getComponent().getClassName());
            assertEquals(types[i], intent.getStringExtra("type"));
        }
    }

    @Test
    public void logoStoresTheTokenAndLogoutRestarts() {
        // Signs in and sets the session preference to the admin role before the menu starts.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("chef@salon.tg", "secret1");
        prefs("activity", "Administrateur");
        AdminMenu menu = start(AdminMenu.class);
        menu.findViewById(R.id.iv_logo).performClick();
        idle();
        // The token is stored as the token field of a document under Togo/Token/Users.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                read("Togo/Token/Users/admin@salon.example").get("token"));

        // Logout asks for confirmation, then signs out, clears the "activity" preference, starts
        // the splash screen and finishes the menu.
        menu.findViewById(R.id.rl_exit).performClick();
        confirm();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(context().getSharedPreferences("online_data", 0).getString("activity", null));
        assertEquals(".SplashScreen", next(menu));
        assertTrue(menu.isFinishing());
    }
}
