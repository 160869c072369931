/*
 * Wraps a Context to create the app's high-importance notification channel on Android O and later
 * and to build notifications posted to it. The constructor creates the channel, so
 * buildNotification can target it right after construction; getManager fetches the
 * NotificationManager once and caches it.
 */
package com.valdanex.android.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;

import com.valdanex.android.R;

public class NotificationHelper extends ContextWrapper {

    /**
     * Notifications built here are tied to this id, and getManager also parses it as an int, so it
     * must stay numeric.
     */
    private static final String EDMT_CHANNEL_ID = "358";
    private static final String EDMT_CHANNEL_NAME = "allochauffeur";
    NotificationManager manager;

    public NotificationHelper(Context context) {
        super(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationChannel edmtChannel = new NotificationChannel(EDMT_CHANNEL_ID, EDMT_CHANNEL_NAME,
                // IMPORTANCE_HIGH permet d'etre notifié par son et heads up notification
                NotificationManager.IMPORTANCE_HIGH);
        edmtChannel.enableLights(true);
        edmtChannel.enableVibration(true);
        // VISIBILITY_PRIVATE shows only a redacted form of the content on a secure lock screen.
        edmtChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        getManager().createNotificationChannel(edmtChannel);
    }

    public NotificationManager getManager() {

        if (manager == null)
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int id = Integer.parseInt(EDMT_CHANNEL_ID);
        // Each call cancels any shown notification whose id is the channel id's numeric value,
        // including the call made from createChannel.
        manager.cancel(id);
        return manager;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder buildNotification(String titre, String body, PendingIntent contentIntent, Uri soundUri) {
        return new Notification.Builder(getApplicationContext(), EDMT_CHANNEL_ID)
                .setContentIntent(contentIntent)
                .setContentTitle(titre)
                .setContentText(body)
                .setSound(soundUri)
                .setSmallIcon(R.drawable.logo_petit)
                .setAutoCancel(true);
    }

}
