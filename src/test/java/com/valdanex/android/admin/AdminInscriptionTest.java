/*
 * Checks the admin screen for hairdresser registration requests. Requests are seeded as a user
 * document plus a barber document in a given state. The tests accept, reject with a required
 * message and list requests with their details. Accepting and rejecting are both checked in the
 * two documents, in the newest notification under the user's notification path, and by the screen
 * starting itself again.
 */
package com.valdanex.android.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.valdanex.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class AdminInscriptionTest extends AdminScreenTest {

    /**
     * Writes a request as both a user document and a barber document; the barber copy adds
     * location, payment, union fields and the timestamp used for ordering.
     */
    private static void request(String uid, String name, String state, long time) {
        write("Togo/Users/UsersCollection/" + uid, "nom", name, "coiffeur", "Salon " + name,
                "coiffeurType", "Salon", "coiffeurValidate", state);
        write("Togo/Barber/BarberCollection/" + uid, "uid", uid, "nom", name, "coiffeur", "Salon " + name,
                "coiffeurType", "Salon", "coiffeurValidate", state, "ville", "Lome", "quartier", "Be",
                "paiement", "Flooz", "syndicat", true, "syndicatNom", "UCT", "timestamp", new Date(time));
    }

    /** The newest notification of a user, read as MainMenu reads it. */
    private static Map<String, Object> notificationOf(String uid) {
        // Reads Togo/Notification/uid/Notification/Collection, newest timestamp first and limited
        // to one. Calling getResult at once assumes the query task has already completed.
        List<DocumentSnapshot> docs = FirebaseFirestore.getInstance().collection("Togo").document("Notification")
                .collection(uid).document("Notification").collection("Collection")
                .orderBy("timestamp", Query.Direction.DESCENDING).limit(1).get().getResult().getDocuments();
        // Returns null when the user has no notification, which lets the reject test prove that
        // nothing was sent.
        return docs.isEmpty() ? null : docs.get(0).getData();
    }

    private static ViewGroup list(AdminInscription screen) {
        return screen.findViewById(R.id.recycler_produit);
    }

    @Test
    public void acceptValidatesAndNotifies() {
        request("u1", "Kofi Mensah", "Pending", 1000);
        AdminInscription screen = open(R.id.cv_validation, AdminInscription.class);
        assertEquals("Salon Kofi Mensah", rowText(list(screen), 0));

        clickRow(list(screen), 0, R.id.llay_click);
        clickInDialog(R.id.cv_accept);
        confirm();

        // Acceptance writes the Validate state to both copies of the request.
        assertEquals("Validate", read("Togo/Barber/BarberCollection/u1").get("coiffeurValidate"));
        assertEquals("Validate", read("Togo/Users/UsersCollection/u1").get("coiffeurValidate"));
        Map<String, Object> notification = notificationOf("u1");
        // The notification is created unread, and its message mentions the validation.
        assertEquals(false, notification.get("read"));
        assertTrue(((String) notification.get("message")).contains("validée"));
        // After the action the screen starts itself again.
        assertEquals(".admin.AdminInscription", next(screen));
    }

    @Test
    public void rejectNeedsAMessage() {
        request("u1", "Kofi Mensah", "Pending", 1000);
        AdminInscription screen = open(R.id.cv_validation, AdminInscription.class);
        clickRow(list(screen), 0, R.id.llay_click);
        clickInDialog(R.id.cv_reject);
        // Sending with an empty message field shows a toast and writes no notification.
        clickInDialog(R.id.cv_send);
        assertEquals("Taper le message...", ShadowToast.getTextOfLatestToast());
        assertNull(notificationOf("u1"));

        EditText message = ShadowDialog.getLatestDialog().findViewById(R.id.et_message);
        message.setText("photos floues");
        clickInDialog(R.id.cv_send);

        // Rejection deletes the barber document, marks the user document Reject, removes its salon
        // name, and sends the typed reason in the notification.
        assertNull(read("Togo/Barber/BarberCollection/u1"));
        Map<String, Object> user = read("Togo/Users/UsersCollection/u1");
        assertEquals("Reject", user.get("coiffeurValidate"));
        assertNull(user.get("coiffeur"));
        assertTrue(((String) notificationOf("u1").get("message")).contains("photos floues"));
        assertEquals(".admin.AdminInscription", next(screen));
    }

    @Test
    public void listsOpenRequestsNewestFirstWithDetails() {
        // Rejected and pending requests are listed, validated ones are not; the pending request
        // (timestamp 2000) comes before the rejected one (1000).
        request("u1", "Ama Old", "Reject", 1000);
        request("u2", "Yao New", "Pending", 2000);
        request("u3", "Afi Done", "Validate", 3000);
        AdminInscription screen = open(R.id.cv_validation, AdminInscription.class);
        assertEquals(2, rows(list(screen)));
        assertEquals("Salon Yao New", rowText(list(screen), 0));
        assertEquals("Salon Ama Old", rowText(list(screen), 1));

        clickRow(list(screen), 0, R.id.llay_click);
        clickInDialog(R.id.cv_info);
        TextView info1 = ShadowDialog.getLatestDialog().findViewById(R.id.tv_info1);
        TextView info2 = ShadowDialog.getLatestDialog().findViewById(R.id.tv_info2);
        assertTrue(info1.getText().toString().contains("Ville: Lome"));
        // The second info line shows the union name.
        assertEquals("UCT", info2.getText().toString());
        // Viewing the details leaves the screen open.
        assertFalse(screen.isFinishing());
    }
}
