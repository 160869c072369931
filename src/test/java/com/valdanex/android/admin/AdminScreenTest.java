package com.valdanex.android.admin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;

import com.valdanex.android.AppTest;
import com.valdanex.android.R;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Opens an admin screen as the program does: from its card on AdminMenu, which loads the session. */
abstract class AdminScreenTest extends AppTest {

    static <T extends Activity> T open(int card, Class<T> screen) {
        return start(screen, menuIntent(card, screen));
    }

    /** The intent the menu's card starts, for a test that drives the screen's lifecycle itself. */
    static Intent menuIntent(int card, Class<? extends Activity> screen) {
        AdminMenu menu = start(AdminMenu.class);
        menu.findViewById(card).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the menu, then the screen of one option of its category dialog, as the admin does. */
    static <T extends Activity> T openFromMenu(Class<T> screen, int option) {
        return start(screen, menuOptionIntent(screen, option));
    }

    static Intent menuOptionIntent(Class<? extends Activity> screen, int option) {
        AdminMenu menu = start(AdminMenu.class);
        menu.findViewById(R.id.cv_categorie).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(option).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void type(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    /** The rows of a list. */
    static int rows(ViewGroup list) {
        return list.getChildCount();
    }

    /** Clicks the view of the given id in a row of a list, then idles. */
    static void clickRow(ViewGroup list, int row, int id) {
        list.getChildAt(row).findViewById(id).performClick();
        idle();
    }

    /** Clicks the view of the given id in the latest dialog, then idles. */
    static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog.findViewById(id);
        view.performClick();
        idle();
    }

    /** Presses the positive button of the latest alert dialog, then idles. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String rowText(ViewGroup list, int row) {
        return ((android.widget.TextView) list.getChildAt(row).findViewById(R.id.tv_text1)).getText().toString();
    }
}
