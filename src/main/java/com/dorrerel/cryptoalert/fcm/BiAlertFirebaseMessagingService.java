/*
 * Turns each incoming Firebase push message into a system notification. onMessageReceived reads
 * the title, body and tag from the message's notification payload and passes them to
 * createNotification, which builds a notification that opens MainActivity when tapped. The tag is
 * treated as a trading symbol, and its position in the symbol_list string array becomes the
 * notification id, so alerts for the same symbol replace one another. Android 8.0 and later use
 * the channel-based platform builder, older versions the support-library builder.
 */
package com.dorrerel.cryptoalert.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorrerel.cryptoalert.MainActivity;
import com.dorrerel.cryptoalert.MyApp;
import com.dorrerel.cryptoalert.R;

import java.util.Arrays;
import java.util.List;

public class BiAlertFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("binance", "Received Message!");

        String notifyTitle = remoteMessage.getNotification().getTitle();
        String notifyBody = remoteMessage.getNotification().getBody();
        // The notification tag carries the symbol
        String tag = remoteMessage.getNotification().getTag();
        Log.d("binance", "THIS IS TAG: " + tag);
        createNotification(notifyTitle, notifyBody, tag);
    }

    // Creates notification based on title and body received
    private void createNotification(String title, String messageBody, String symbol) {
        Intent intent = new Intent(MyApp.getInstance(), MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task, so the tap
        // does not stack another copy on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 gives every alert the same PendingIntent, so it must stay usable after it
        // is sent once.
        PendingIntent resultIntent = PendingIntent.getActivity(MyApp.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        List<String> symbol_list = Arrays.asList(getResources().getStringArray(R.array.symbol_list));
        // A tag not in the array gives -1, so all such alerts share id -1 and each replaces the
        // one before.
        int notifyId = symbol_list.indexOf(symbol);
        // Points at the raw sound by its resource id inside this app's package.
        Uri notifySound = Uri.parse("android.resource://" + MyApp.getInstance().getPackageName() + "/" + R.raw.price_notification);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 a notification must name a channel, and it is shown only if a
            // channel with this id is registered with the NotificationManager.
            Notification.Builder mNotificationBuilder = new Notification.Builder(MyApp.getInstance(), "binance_notification")
                    .setSmallIcon(R.drawable.ic_notification_price)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(notifySound)
                    .setContentIntent(resultIntent);

            NotificationManager notificationManager = (NotificationManager) MyApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notifyId, mNotificationBuilder.build());
        } else {
            NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(MyApp.getInstance())
                    .setSmallIcon(R.drawable.ic_notification_price)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(notifySound)
                    .setContentIntent(resultIntent);

            NotificationManager notificationManager = (NotificationManager) MyApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notifyId, mNotificationBuilder.build());
        }

    }
}
