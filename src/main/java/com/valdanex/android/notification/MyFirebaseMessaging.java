/*
 * Turns each incoming push message into a system notification that opens MainMenu when tapped.
 * onMessageReceived picks a path by API level: from Android O it builds through
 * NotificationHelper, which owns the channel, and below O it builds directly with
 * NotificationCompat. Both paths read the title and body from the data map under "title" and
 * "message".
 */
package com.valdanex.android.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.valdanex.android.MainMenu;
import com.valdanex.android.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessaging extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        String sented = remoteMessage.getData().get("reciever");

        if (remoteMessage.getData() != null) {
            // Channels exist only from API 26 (O); the helper path posts to a channel, so older
            // devices take the channel-free builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showOreoNotification(remoteMessage);
            } else {
                showLegacyNotification(remoteMessage);
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.O)
    private void showOreoNotification(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String titre = data.get("title");
        String activite = data.get("activity");
        String produit = data.get("product");
        final String corps = data.get("message");
        final String icone = data.get("role");

        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing MainMenu in the task instead
        // of stacking another one on top.
        Intent back = new Intent(this, MainMenu.class);
        back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id is the request code, so each notification has its own PendingIntent;
        // FLAG_ONE_SHOT lets each fire only once.
        int id = new Random().nextInt();
        PendingIntent retour = PendingIntent.getActivity(this, id, back, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultsounduri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationHelper helper = new NotificationHelper(this);
        // A missing "title" or "message" key comes back from the map as null and is passed on as
        // null text.
        Notification.Builder builder = helper.buildNotification(titre, corps, retour, defaultsounduri);

        // getManager() also cancels the notification whose id is the channel id parsed as an int
        // before returning the manager.
        helper.getManager().notify(id, builder.build());

    }

    private void showLegacyNotification(RemoteMessage message) {

        Map<String, String> data = message.getData();
        String titre = data.get("title");
        String activite = data.get("activity");
        String produit = data.get("product");
        final String corps = data.get("message");
        final String icone = data.get("role");

        Intent intent = new Intent(this, MainMenu.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int id = new Random().nextInt();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // No channel id is given; this path runs only below O, where channels do not apply.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.logo_petit)
                .setContentTitle(titre)
                .setContentText(corps)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);

        NotificationManager noti = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The random id doubles as the request code, so a later message normally adds a new
        // notification instead of replacing this one.
        noti.notify(id, notification.build());

    }

}
