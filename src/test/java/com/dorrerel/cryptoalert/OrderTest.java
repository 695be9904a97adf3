/*
 * Drives the order screen against the mock server. Stored orders are written through PrefUtils and
 * the update and clear menu actions are clicked. The tests check the requests sent and their
 * signatures, the orders saved back, and what the list, toasts and snackbar show. An update sends
 * a signed open-orders request, then one signed single-order request per stored order missing from
 * the open list.
 */
package com.dorrerel.cryptoalert;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.dorrerel.cryptoalert.model.OrderModel;
import com.dorrerel.cryptoalert.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTestBase {

    /**
     * Exchange-shaped JSON with price and quantities as strings; clientOrderId is "c" followed by
     * the id.
     */
    static String orderJson(long id, String symbol, String status) {
        return "{\"symbol\":\"" + symbol + "\",\"orderId\":" + id + ",\"clientOrderId\":\"c" + id + "\",\"price\":\"11000.00000000\","
                + "\"origQty\":\"0.01000000\",\"executedQty\":\"0.01000000\",\"status\":\"" + status + "\",\"type\":\"LIMIT\",\"side\":\"SELL\"}";
    }

    static void storeOrders(String... statuses) {
        List<OrderModel> models = new ArrayList<>();
        for (int i = 0; i < statuses.length; i++) {
            // Ids start at 7, so the given statuses belong to orders 7, 8 and so on.
            OrderModel model = new OrderModel(7L + i, "BTCUSDT", "LIMIT", "SELL", statuses[i], 11000f, 0.01f, 0f, "c" + (7 + i));
            // previousStatus equals status, so no stored order starts with an unreported change.
            model.previousStatus = statuses[i];
            models.add(model);
        }
        PrefUtils.saveOrderModels(MyApp.getPref(), models);
    }

    private void storeKeys() {
        pref().edit().putString("binance_api_key", "key").putString("binance_secret_key", "secret").commit();
    }

    /** Checks the API key header and that the signature covers the query string before it. */
    static void assertSigned(RecordedRequest request, String pathAndQueryStart) throws Exception {
        String path = request.getPath();
        assertTrue(path, path.startsWith(pathAndQueryStart));
        assertEquals("key", request.getHeader("X-MBX-APIKEY"));
        // The signature is the last parameter; everything between '?' and it is what must have
        // been signed with "secret".
        int at = path.indexOf("&signature=");
        String query = path.substring(path.indexOf('?') + 1, at);
        assertEquals(hmacSha256Hex("secret", query), path.substring(at + "&signature=".length()));
    }

    private RecyclerView list(MainActivity activity) {
        // The order fragment's root view is the RecyclerView that lists the orders.
        return (RecyclerView) activity.getFragmentManager().findFragmentById(R.id.main_frame).getView();
    }

    @Test
    public void updateFetchesOpenOrdersThenTheStatusOfClosedOnes() throws Exception {
        storeKeys();
        storeOrders("NEW");
        // The open orders contain only order 20. Stored order 7 is not among them, so a second
        // request asks for order 7 by id.
        answer(200, "[" + orderJson(20, "ETHUSDT", "NEW") + "]");
        answer(200, orderJson(7, "BTCUSDT", "FILLED"));
        MainActivity activity = launch(true);
        menu(activity, R.id.action_update_open_order);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until both orders are saved, since the replies arrive off the main thread.
                return PrefUtils.loadOrderModels(pref()).size() == 2;
            }
        });
        assertSigned(server.takeRequest(), "/api/v3/openOrders?recvWindow=5000&timestamp=");
        assertSigned(server.takeRequest(), "/api/v3/order?symbol=BTCUSDT&orderId=7&recvWindow=5000&timestamp=");
        List<OrderModel> saved = PrefUtils.loadOrderModels(pref());
        // Order 7 keeps its first place with its fetched status, and the new open order is
        // appended after it.
        assertEquals("FILLED", saved.get(0).status);
        assertEquals(20L, (long) saved.get(1).orderId);
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertTrue(snackbarText(activity).startsWith("Last update: "));
    }

    @Test
    public void leavingWhileClosedOrdersAreCheckedKeepsTheAppRunning() throws Exception {
        storeKeys();
        storeOrders("NEW");
        final Throwable[] crash = new Throwable[1];
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crash[0] = e;
            }
        });
        answer(200, "[]");
        // Order 7's reply is held back 300 ms so that it arrives after the user has left the order
        // screen.
        server.enqueue(new MockResponse().setBody(orderJson(7, "BTCUSDT", "FILLED")).setBodyDelay(300, TimeUnit.MILLISECONDS));
        MainActivity activity = launch(true);
        menu(activity, R.id.action_update_open_order);
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getRequestCount() == 2;
            }
        });
        open(activity, R.id.nav_price_config);
        // Waits up to about ten seconds for the delayed reply to post work to the main looper. It
        // then runs that work, so any crash from handling it after leaving the screen reaches the
        // handler above.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        idle();
        // The handler is removed before asserting, so later tests get the default behaviour.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }

    @Test
    public void clearRemovesFilledCanceledAndUnknownOrders() {
        // Only NEW and PARTIALLY_FILLED survive the clear; FILLED, CANCELED and the empty status
        // are removed, and the survivors keep their order.
        storeOrders("FILLED", "NEW", "CANCELED", "", "PARTIALLY_FILLED");
        MainActivity activity = launch(true);
        menu(activity, R.id.action_clear_fill_and_cancel);
        List<OrderModel> saved = PrefUtils.loadOrderModels(pref());
        assertEquals(2, saved.size());
        assertEquals("NEW", saved.get(0).status);
        assertEquals("PARTIALLY_FILLED", saved.get(1).status);
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void updateWithoutKeysSendsNothing() {
        MainActivity activity = launch(true);
        menu(activity, R.id.action_update_open_order);
        // Without keys, the update stops before sending any request and says so in a snackbar.
        assertEquals(string(R.string.toast_msg_update_order_error), snackbarText(activity));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void secondUpdateWithinOneSecondIsRefused() throws Exception {
        storeKeys();
        answer(200, "[]");
        MainActivity activity = launch(true);
        menu(activity, R.id.action_update_open_order);
        // The second click comes within a second of the first, so it is refused with a toast and
        // sends no request.
        menu(activity, R.id.action_update_open_order);
        assertEquals(string(R.string.toast_msg_warning_request_rate_binance), ShadowToast.getTextOfLatestToast());
        // takeRequest waits for the first request to arrive, so the count below is not checked too
        // early.
        server.takeRequest();
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void exchangeErrorShowsItsMessage() throws Exception {
        storeKeys();
        // A 400 reply carrying the exchange's error body; its msg text must appear as a toast.
        answer(400, "{\"code\":-1022,\"msg\":\"Signature for this request is not valid.\"}");
        menu(launch(true), R.id.action_update_open_order);
        untilToast("Signature for this request is not valid.");
    }
}
