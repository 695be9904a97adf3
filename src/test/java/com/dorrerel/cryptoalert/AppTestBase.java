/*
 * Base class for the app's Robolectric tests. Each test gets a fresh MockWebServer and queues its
 * replies with answer. It starts MainActivity with launch and drives it through helpers that run
 * the main looper afterwards. The app's requests leave on other threads, so tests wait for their
 * results with until, which keeps running the looper until a condition holds.
 */
package com.dorrerel.cryptoalert;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launches the app as a user would and points both REST services at a MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        // Both generators read these properties each time they build Retrofit, so every service
        // created during the test talks to this server. url("/") ends in the slash that Retrofit
        // needs.
        System.setProperty("alert.service.url", server.url("/").toString());
        System.setProperty("binance.api.url", server.url("/").toString());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        // Cleared so a later test does not inherit a shut-down server's address.
        System.clearProperty("alert.service.url");
        System.clearProperty("binance.api.url");
    }

    /**
     * Replies are served one per request, in the order they were queued, so a test must queue them
     * in the order the app sends its requests.
     */
    protected void answer(int code, String json) {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(json));
    }

    protected SharedPreferences pref() {
        return MyApp.getPref();
    }

    protected MainActivity launch(boolean orders) {
        Intent intent = new Intent(MyApp.getContext(), MainActivity.class);
        if (orders) {
            // Only the key's presence selects the order screen; the value matches what order
            // notifications set.
            intent.putExtra("orderFragment", "lastUpdate");
        }
        // setup takes the activity through create, start and resume and makes it visible; idle
        // then runs the fragment transaction that onCreate committed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    protected void open(MainActivity activity, int navItemId) {
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        // Triggers the navigation listener the way a drawer tap does, so
        // MainActivity.onNavigationItemSelected handles the choice.
        navigationView.getMenu().performIdentifierAction(navItemId, 0);
        idle();
    }

    protected void menu(MainActivity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    protected void click(MainActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    protected void type(MainActivity activity, int viewId, String text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected void until(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms give about ten seconds. The check after the loop runs the condition
        // once more, so a timeout fails the test instead of passing silently.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", condition.call());
    }

    protected void untilToast(final String text) throws Exception {
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the most recent toast counts, so a later toast hides an earlier match.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected String snackbarText(MainActivity activity) {
        View view = activity.findViewById(android.support.design.R.id.snackbar_text);
        // Null when no snackbar is showing.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    protected String string(int resId) {
        return MyApp.getContext().getString(resId);
    }

    /**
     * Recomputes the HMAC-SHA256 hex signature without calling SignatureUtils, which gives
     * assertSigned an expected value computed apart from the app's code.
     */
    protected static String hmacSha256Hex(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
