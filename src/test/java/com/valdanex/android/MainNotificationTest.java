/*
 * Tests the notifications screen against notifications seeded in the store for the signed-in user:
 * newest-first order, the ten-row cap, marking a notification read, and no updates after the
 * screen is destroyed. Each test calls signIn first, because path, and so notif, build document
 * paths from the uid it sets. The test then starts the screen and reads its rows with text.
 */
package com.valdanex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.valdanex.android.model.Notification;
import com.valdanex.android.settings.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

public class MainNotificationTest extends AppTest {

    private String uid;

    /**
     * The uid is read only after idle(), so the sign-in task has run before getCurrentUser is
     * asked for.
     */
    private void signIn() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ama@example.tg", "secret");
        idle();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * For example, uid "u1" and id "n2" give "Togo/Notification/u1/Notification/Collection/n2".
     */
    private String path(String id) {
        return "Togo/Notification/" + uid + "/Notification/Collection/" + id;
    }

    /** A notification as AdminInscription writes it; read null leaves the field out. */
    private void notif(String id, String message, Boolean read, long time) {
        // Only the timestamp differs between calls, so the time argument alone decides list order.
        // The date and time fields are fixed, which is what the tv_text2 assertion expects.
        write(path(id), "id", id, "uid", uid, "message", message, "date", "04/02/2025", "heure", "10:30",
                "timestamp", new Date(time));
        if (read != null) {
            doc(path(id)).update("read", read);
        }
    }

    /**
     * The row is a child index of the RecyclerView, and the cast needs the id to name a TextView
     * inside that row.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsNotificationsAndMarksTheNewestRead() {
        signIn();
        notif("n1", "Bienvenue", true, 1000);
        notif("n2", "Demande validée", false, 2000);
        MainNotification screen = start(MainNotification.class);

        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // n2 has timestamp 2000 and n1 has 1000, so n2 is row 0 and n1 is row 1.
        assertEquals(2, list.getChildCount());
        assertEquals("Demande validée", text(list, 0, R.id.tv_text1));
        assertEquals("Recu le " + AppUtils.formatDate("04/02/2025") + ": 10:30", text(list, 0, R.id.tv_text2));
        assertEquals("Bienvenue", text(list, 1, R.id.tv_text1));
        // n2 was written unread, and after the screen opens its stored read flag must be true.
        assertEquals(true, read(path("n2")).get("read"));
    }

    @Test
    public void theNotificationHandedByTheBellIsMarkedRead() {
        signIn();
        notif("n1", "Demande validée", false, 1000);
        // The handed object is read from the store before n2 exists. n2 is newer but already read,
        // so only the extra can make the screen mark n1.
        Notification handed = doc(path("n1")).get().getResult().toObject(Notification.class);
        notif("n2", "Bienvenue", true, 2000);
        start(MainNotification.class, new Intent(context(), MainNotification.class).putExtra("notification", handed));

        assertEquals(true, read(path("n1")).get("read"));
    }

    @Test
    public void aNotificationWithoutReadIsListedAndLeftAsItIs() {
        signIn();
        notif("n1", "Demande refusée", null, 1000);
        MainNotification screen = start(MainNotification.class);

        assertEquals("Demande refusée", text(screen.findViewById(R.id.recyclerView), 0, R.id.tv_text1));
        // The document still has no read key, so opening the screen wrote nothing into it.
        assertFalse(read(path("n1")).containsKey("read"));
    }

    @Test
    public void onlyTheTenNewestAreListed() {
        signIn();
        // Twelve notifications with timestamps 1000 to 12000. The ten newest are 12 down to 3, so
        // row 0 shows "Message 12", row 9 shows "Message 3", and 1 and 2 are dropped.
        for (int i = 1; i <= 12; i++) {
            notif("n" + i, "Message " + i, true, 1000L * i);
        }
        RecyclerView list = start(MainNotification.class).findViewById(R.id.recyclerView);

        assertEquals(10, list.getChildCount());
        assertEquals("Message 12", text(list, 0, R.id.tv_text1));
        assertEquals("Message 3", text(list, 9, R.id.tv_text1));
    }

    @Test
    public void aClosedScreenNoLongerFollowsTheNotifications() {
        signIn();
        notif("n1", "Bienvenue", true, 1000);
        // The test builds its own controller instead of calling start, so it can destroy the
        // activity later.
        ActivityController<MainNotification> controller = Robolectric.buildActivity(MainNotification.class).setup();
        idle();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        assertEquals(1, list.getChildCount());
        controller.destroy();
        // The count is taken after destroy. The new write and idle must leave it unchanged, so the
        // destroyed screen no longer receives store updates.
        int shown = list.getChildCount();
        notif("n2", "Demande validée", true, 2000);
        idle();
        assertEquals(shown, list.getChildCount());
    }
}
