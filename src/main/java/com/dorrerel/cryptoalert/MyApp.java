/*
 * Runs once per process, before any activity or service. onCreate stores the instance that every
 * static helper uses, so the helpers work only after the application has been created. On API 26
 * and above it also creates the notification channel with the app's own sound. Preferences,
 * context and toasts are all reached through that stored instance.
 */
package com.dorrerel.cryptoalert;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * The application: gives the rest of the app its context, its preferences and toasts, and
 * registers the notification channel that price and order notifications are posted on.
 */
public class MyApp extends Application {
    private static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the static accessors work for everything that starts after this point.
        instance = this;
        // Notification channels exist only from Android 8.0; earlier versions have no channel to
        // create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("binance_notification",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            // The sound is a raw resource addressed by package name and resource id. From API 26
            // on, the channel's sound is what plays for notifications posted on it.
            channel.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.price_notification),
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * The "binance_alert_settings" preferences that every screen reads and writes.
     */
    public static SharedPreferences getPref() {
        return instance.getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE);
    }

    public static void showLongToast(int resId) {
        // Toasts use the application rather than an activity, so services can show them too.
        Toast.makeText(instance, resId, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(String text) {
        Toast.makeText(instance, text, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(int resId) {
        Toast.makeText(instance, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(String text) {
        Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
    }
}
