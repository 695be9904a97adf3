/*
 * Builds and posts a notification with a custom sound for an order update. Tapping it opens
 * MainActivity with the extra "orderFragment" set to "lastUpdate", and any activities above it are
 * cleared. On API 26 and later it uses the platform builder with the channel
 * "binance_notification". Below that it uses the support-library builder, with the same icon,
 * texts, auto-cancel, sound and tap intent. The notification id comes from the order id, so a
 * later update for the same order replaces the earlier notification instead of adding another one.
 */
package com.dorrerel.cryptoalert.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dorrerel.cryptoalert.MainActivity;
import com.dorrerel.cryptoalert.MyApp;
import com.dorrerel.cryptoalert.R;

public class NotificationUtils {

    /**
     * The order id must be non-null because it is unboxed for the modulo. For example, 2147483649
     * % 2147483647 gives id 2, so order ids that differ by a multiple of Integer.MAX_VALUE share
     * an id and replace each other's notification.
     */
    public static void createUpdateOrderNotification(String title, String messageBody, Long orderId) {
        Intent intent = new Intent(MyApp.getInstance(), MainActivity.class);
        intent.putExtra("orderFragment", "lastUpdate");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Every notification here uses request code 0 with the same target, so they share one
        // PendingIntent, which must stay usable for each of them.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyApp.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Keep the notification id within int range
        int notifyId = (int) (orderId % Integer.MAX_VALUE);
        Uri notificationSound = Uri.parse("android.resource://" + MyApp.getInstance().getPackageName() + "/" + R.raw.price_notification);
        // From Android 8.0 a notification must name a channel, and the channel's own settings then
        // decide the sound, so setSound on this builder has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26
            Notification.Builder mNotificationBuilder = new Notification.Builder(MyApp.getInstance(), "binance_notification")
                    .setSmallIcon(R.drawable.ic_notification_price)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(notificationSound)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) MyApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            // A notify call with an id that is already showing updates that notification in place.
            notificationManager.notify(notifyId /* ID of notification */, mNotificationBuilder.build());
        } else {
            // Before Android 8.0 there are no channels, so this constructor takes no channel id
            // and setSound here decides the sound.
            NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(MyApp.getInstance())
                    .setSmallIcon(R.drawable.ic_notification_price)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(notificationSound)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) MyApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notifyId /* ID of notification */, mNotificationBuilder.build());
        }
    }
}
