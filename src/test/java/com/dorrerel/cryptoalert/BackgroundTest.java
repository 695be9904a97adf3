/*
 * Covers what the app does while the user is not on screen: the scheduled order update, incoming
 * push messages and push token refresh. Each test drives the service object directly under
 * Robolectric. It then reads the posted notifications through the shadow notification manager.
 * Tapping a notification sends its content intent, and the test checks which activity that starts
 * and with what extra.
 */
package com.dorrerel.cryptoalert;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrerel.cryptoalert.fcm.BiAlertFirebaseInstanceIdService;
import com.dorrerel.cryptoalert.fcm.BiAlertFirebaseMessagingService;
import com.dorrerel.cryptoalert.schedule.JobUpdateOrderService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundTest extends AppTestBase {

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) MyApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void scheduledJobNotifiesEachOrderWhoseStatusChanged() throws Exception {
        // Both keys must be present for the job to query the exchange. Stored orders 7 and 8 both
        // start as NEW, with no pending change.
        pref().edit().putString("binance_api_key", "key").putString("binance_secret_key", "secret").commit();
        OrderTest.storeOrders("NEW", "NEW");
        // The first reply answers the open-orders request and reports order 8 as partly filled.
        // Order 7 is absent from that list, so the job asks for order 7 alone and gets the second
        // reply, FILLED.
        answer(200, "[" + OrderTest.orderJson(8, "BTCUSDT", "PARTIALLY_FILLED") + "]");
        answer(200, OrderTest.orderJson(7, "BTCUSDT", "FILLED"));
        JobUpdateOrderService service = Robolectric.setupService(JobUpdateOrderService.class);
        // true means the job keeps working after onStartJob returns, so the test waits until the
        // service reports the job finished.
        assertTrue(service.onStartJob(null));
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).getIsJobFinished();
            }
        });

        // One notification per changed order, each posted under its order id and titled with
        // status, symbol and type.
        assertEquals(2, notifications().size());
        Notification notification = notifications().getNotification(7);
        assertEquals("FILLED BTCUSDT (LIMIT)", shadowOf(notification).getContentTitle().toString());
        assertEquals("PARTIALLY_FILLED BTCUSDT (LIMIT)", shadowOf(notifications().getNotification(8)).getContentTitle().toString());
        assertEquals("binance_notification", notification.getChannelId());
        // Both taps must open MainActivity with the extra that makes it show the orders.
        assertEquals("lastUpdate", tap(notification).getStringExtra("orderFragment"));
        assertEquals("lastUpdate", tap(notifications().getNotification(8)).getStringExtra("orderFragment"));
        // Only the first request is checked here; it must carry the API key header and a signature
        // over its query.
        OrderTest.assertSigned(server.takeRequest(), "/api/v3/openOrders?recvWindow=5000&timestamp=");
    }

    /** Sends the notification's content intent as a tap does and returns the activity it starts. */
    private Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        Intent started = shadowOf(MyApp.getInstance()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Puts the title, body and symbol into a bundle under the notification keys that RemoteMessage
     * reads, then hands the message straight to the messaging service.
     */
    private void receive(String title, String body, String symbol) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", body);
        bundle.putString("gcm.notification.tag", symbol);
        Robolectric.setupService(BiAlertFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
    }

    @Test
    public void priceAlertMessageBecomesANotificationPerSymbol() throws Exception {
        receive("ETHUSDT high", "ETH above 900", "ETHUSDT");
        receive("BTCUSDT low", "BTC below 9000", "BTCUSDT");

        // The two symbols get separate notifications, ETHUSDT under id 1 and BTCUSDT under id 0,
        // so an alert for one symbol does not replace the other's.
        Notification notification = notifications().getNotification(1);
        assertEquals("ETHUSDT high", shadowOf(notification).getContentTitle().toString());
        assertEquals("ETH above 900", shadowOf(notification).getContentText().toString());
        assertEquals("binance_notification", notification.getChannelId());
        NotificationChannel channel = ((NotificationManager) MyApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("binance_notification");
        // The channel's sound must be the raw resource URI that MyApp builds from the package
        // name.
        assertEquals("android.resource://com.dorrerel.cryptoalert/2131623936", channel.getSound().toString());
        assertEquals("BTCUSDT low", shadowOf(notifications().getNotification(0)).getContentTitle().toString());
        // Each tap must start MainActivity; tap asserts that itself.
        tap(notification);
        tap(notifications().getNotification(0));
    }

    @Test
    public void tokenRefreshStoresOnlyTheNewToken() {
        pref().edit().putString("binance_api_key", "key").commit();
        Robolectric.setupService(BiAlertFirebaseInstanceIdService.class).onTokenRefresh();
        // After the refresh the preferences hold exactly one entry, the new token, so the API key
        // stored beforehand is no longer there.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), pref().getString("firebase_token", ""));
        assertEquals(1, pref().getAll().size());
    }
}
