/*
 * Checks the admin user list: it orders users by name, refuses a blank search and matches a query
 * against either the start of the name or the bare phone number.
 */
package com.valdanex.android.admin;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;

import com.valdanex.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdminUsersTest extends AdminScreenTest {

    /**
     * The displayed phone is "+228" plus the number, while phone_search keeps the bare number that
     * digit searches match.
     */
    private static void user(String uid, String name, String number) {
        write("Togo/Users/UsersCollection/" + uid, "uid", uid, "nom", name, "phone", "+228" + number,
                "phone_search", number, "pays", "Togo");
    }

    private static void search(AdminUsers screen, String text) {
        ((EditText) screen.findViewById(R.id.et_search)).setText(text);
        screen.findViewById(R.id.iv_search).performClick();
        idle();
    }

    @Test
    public void listsByNameAndSearches() {
        user("u1", "Yao Mensah", "90111111");
        user("u2", "Ama Kofi", "91222222");
        user("u3", "Amavi Dogbe", "90333333");
        AdminUsers screen = open(R.id.cv_user, AdminUsers.class);
        ViewGroup list = screen.findViewById(R.id.recycler_users);
        // All three users are listed in name order, which puts the two names sharing the "Ama"
        // prefix before the third.
        assertEquals(3, rows(list));
        assertEquals("Ama Kofi", rowText(list, 0));

        // A whitespace-only query shows the empty-field toast and leaves all three rows.
        search(screen, "  ");
        assertEquals("Le champ de recherche est vide...", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows(list));

        // The prefix matches two names, kept in name order.
        search(screen, "Ama");
        assertEquals(2, rows(list));
        assertEquals("Amavi Dogbe", rowText(list, 1));

        // A digit query matches the two numbers starting with 90 and keeps the name order.
        search(screen, "90");
        assertEquals(2, rows(list));
        assertEquals("Yao Mensah", rowText(list, 0));
        assertEquals("Amavi Dogbe", rowText(list, 1));
    }
}
