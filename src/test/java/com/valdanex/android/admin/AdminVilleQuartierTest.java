/*
 * Checks the admin screen for towns and districts, opened from the menu's category dialog. Names
 * are added through a dialog and checked both in the realtime database path and in the list. The
 * tests also cover live filtering that ignores case and accents, deleting by long press, and
 * writing districts under their own path.
 */
package com.valdanex.android.admin;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdanex.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AdminVilleQuartierTest extends AdminScreenTest {

    /** The names stored under the RTDB path, in key order, joined by commas. */
    private static String stored(String path) {
        // Collects the names in a one-shot listener's callback, putting a comma before every name
        // after the first.
        StringBuilder names = new StringBuilder();
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    names.append(names.length() == 0 ? "" : ",").append(child.child("nom").getValue());
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Idling lets the callback run before the string is returned; an empty or missing path
        // gives "".
        idle();
        return names.toString();
    }

    /**
     * Joins the name shown in each list row with commas, so it can be compared with the stored
     * order.
     */
    private static String shown(ViewGroup list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((TextView) list.getChildAt(i).findViewById(R.id.tv_nom)).getText());
        }
        return names.toString();
    }

    /**
     * The floating button opens the add dialog; the name is typed and saved, then idling lets the
     * write land.
     */
    private static void add(AdminVilleQuartier screen, String nom) {
        screen.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        type(dialog, R.id.et_categorie, nom);
        dialog.findViewById(R.id.tv_enregistrer).performClick();
        idle();
    }

    @Test
    public void townsAreAddedSearchedAndDeleted() {
        AdminVilleQuartier screen = openFromMenu(AdminVilleQuartier.class, R.id.llay_option2);
        ViewGroup list = screen.findViewById(R.id.recycler_categorie);
        // An empty name shows a toast and stores nothing, as the later store reads confirm.
        add(screen, "");
        assertEquals("Veuillez renseigner la nom...", ShadowToast.getTextOfLatestToast());
        // Names typed in lower case are stored and shown with a capital first letter, in the order
        // they were added.
        add(screen, "lomé");
        add(screen, "kévé");
        assertEquals("Lomé,Kévé", stored("Togo/VilleQuartier/Ville"));
        assertEquals("Lomé,Kévé", shown(list));

        ((EditText) screen.findViewById(R.id.et_search)).setText("LOM");
        assertEquals("Lomé", shown(list));
        ((EditText) screen.findViewById(R.id.et_search)).setText("keve");
        assertEquals("Kévé", shown(list));
        ((EditText) screen.findViewById(R.id.et_search)).setText("");
        assertEquals("Lomé,Kévé", shown(list));

        // Long-pressing row 0 and confirming removes that town from both the store and the list.
        list.getChildAt(0).findViewById(R.id.llay_click).performLongClick();
        confirm();
        assertEquals("Kévé", stored("Togo/VilleQuartier/Ville"));
        assertEquals("Kévé", shown(list));
    }

    @Test
    public void districtsGoUnderQuartier() {
        // Option 3 writes under Quartier and leaves the Ville path empty.
        AdminVilleQuartier screen = openFromMenu(AdminVilleQuartier.class, R.id.llay_option3);
        add(screen, "bè");
        assertEquals("Bè", stored("Togo/VilleQuartier/Quartier"));
        assertEquals("", stored("Togo/VilleQuartier/Ville"));
    }
}
