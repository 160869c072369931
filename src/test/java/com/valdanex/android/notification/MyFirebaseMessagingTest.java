/*
 * Feeds data messages carrying "title" and "message" keys to MyFirebaseMessaging, each through a
 * service instance Robolectric sets up, then inspects what the shadow NotificationManager
 * recorded. The first test checks that one message posts one notification with those texts and a
 * content intent aimed at MainMenu. The second checks that two messages give two separate
 * notifications, and that each one's intent can be sent and starts MainMenu.
 */
package com.valdanex.android.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.valdanex.android.AppTest;
import com.valdanex.android.MainMenu;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingTest extends AppTest {

    @Test
    public void dataMessagePostsANotificationThatOpensMainMenu() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Commande");
        data.put("message", "Votre coiffeur arrive");
        Robolectric.setupService(MyFirebaseMessaging.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // One message must give exactly one posted notification.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Commande", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Votre coiffeur arrive", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the intent wrapped in the PendingIntent without sending it, so the
        // target is checked without starting anything.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainMenu.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void eachOfTwoNotificationsOpensMainMenuWhenTapped() throws Exception {
        for (String message : new String[]{"Votre coiffeur arrive", "Prestation terminée"}) {
            Map<String, String> data = new HashMap<>();
            data.put("title", "Commande");
            data.put("message", message);
            Robolectric.setupService(MyFirebaseMessaging.class).onMessageReceived(new RemoteMessage(data));
        }
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Two entries mean the second post did not replace the first, which is what happens when
        // both posts use the same id and tag.
        assertEquals(2, posted.size());
        for (Notification notification : posted) {
            // A one-shot intent already spent by the other tap would throw CanceledException here.
            notification.contentIntent.send();
            // getNextStartedActivity takes the oldest recorded start off the queue, so each pass
            // checks the start caused by its own send.
            Intent opened = shadowOf((Application) context()).getNextStartedActivity();
            assertEquals(MainMenu.class.getName(), opened.getComponent().getClassName());
        }
    }
}
