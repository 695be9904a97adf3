/*
 * Drives MainActivity's price-alert list under Robolectric against a mock HTTP server. Configs
 * fetched for the stored push token are merged with those already saved through PrefUtils. The
 * sync menu posts the listed configs back, the clear menu drops disabled ones, and the add/edit
 * dialog writes a config that both the row and preferences then show. The register and store
 * helpers seed preferences, so a test must call them before launch. Replies given to answer are
 * used in the order the app sends requests, which is why the sync test discards the fetch request
 * before it reads the update.
 */
package com.dorrerel.cryptoalert;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrerel.cryptoalert.model.PriceConfigModel;
import com.dorrerel.cryptoalert.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PriceConfigTest extends AppTestBase {
    /**
     * One config in the shape that get-configs returns. The fractional low_price 9000.5 shows
     * whether decimals survive parsing, and enabled is absent here, yet the fetch test expects the
     * saved copy to be enabled.
     */
    private static final String BTC_CONFIG = "[{\"token_id\":1,\"symbol\":\"BTCUSDT\",\"low_price\":9000.5,\"high_price\":11000,"
            + "\"low_price_message\":\"low\",\"high_price_message\":\"high\",\"time_interval\":5,\"show_decimal\":1}]";

    /**
     * Marks the device as registered with push token "tok". The fetch and sync URLs below end in
     * that token, and with these keys missing the app sends no request, as the unregistered test
     * shows.
     */
    private void register() {
        pref().edit().putString("firebase_token", "tok").putBoolean("register-alert-service", true).commit();
    }

    /**
     * Writes a config straight into preferences, so it is listed at launch without any server
     * reply. Only the symbol and enabled vary between calls.
     */
    private void store(String symbol, boolean enabled) {
        PrefUtils.updatePriceConfig(pref(), new PriceConfigModel(symbol, enabled, 1f, 2f, "l", "h", 3, 2));
    }

    private RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.price_config_list);
    }

    private String rowSymbol(MainActivity activity, int row) {
        RecyclerView list = list(activity);
        // Forces a measure and layout pass so the RecyclerView binds its view holders. Without it,
        // findViewHolderForAdapterPosition can return null in a test that has no real window.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.symbol)).getText().toString();
    }

    private void untilRows(final MainActivity activity, final int rows) throws Exception {
        // Polls instead of asserting once, because the row count changes only after the fetch
        // reply has been applied.
        until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(activity).getAdapter().getItemCount() == rows;
            }
        });
    }

    @Test
    public void fetchesConfigsMergesWithStoredOnesAndSavesThem() throws Exception {
        register();
        // ETHUSDT is stored disabled and the server returns only BTCUSDT. Two rows therefore prove
        // that the fetched config was merged with the stored one rather than replacing it.
        store("ETHUSDT", false);
        answer(200, BTC_CONFIG);
        MainActivity activity = launch(false);
        untilRows(activity, 2);
        assertEquals("/api/v1/binanceservice/get-configs/tok", server.takeRequest().getPath());
        // The fetched BTCUSDT is expected in the first row, ahead of the stored ETHUSDT.
        assertEquals("BTCUSDT", rowSymbol(activity, 0));
        assertEquals("ETHUSDT", rowSymbol(activity, 1));
        PriceConfigModel saved = PrefUtils.getPriceConfig(pref(), "BTCUSDT");
        // 9000.5 from the reply is read back from preferences as a float, so the fetch result was
        // saved and not only shown.
        assertEquals(9000.5f, saved.low_price, 0f);
        assertTrue(saved.enabled);
    }

    @Test
    public void syncSendsTheListedConfigs() throws Exception {
        register();
        answer(200, BTC_CONFIG);
        answer(200, "{\"code\":\"OK\"}");
        MainActivity activity = launch(false);
        untilRows(activity, 1);
        // Drops the get-configs request so that the next takeRequest returns the one sent by the
        // sync menu.
        server.takeRequest();
        menu(activity, R.id.action_sync_price_config);
        untilToast(string(R.string.toast_msg_success));
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/v1/binanceservice/update-configs/tok", request.getPath());
        String body = request.getBody().readUtf8();
        // Only the prefix is checked. It begins with symbol, then enabled, then the prices, and
        // the reply's high_price of 11000 is written back as 11000.0 because the model holds it as
        // a float.
        assertTrue(body, body.startsWith("[{\"symbol\":\"BTCUSDT\",\"enabled\":true,\"low_price\":9000.5,\"high_price\":11000.0"));
    }

    @Test
    public void clearDisabledKeepsTheEnabledConfigs() {
        store("BTCUSDT", false);
        store("ETHUSDT", true);
        MainActivity activity = launch(false);
        // Nothing is queued on the server because no token is stored, so launch makes no request
        // and the clear action works on stored data only.
        menu(activity, R.id.action_clear_disable_price_config);
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("ETHUSDT", rowSymbol(activity, 0));
        // The disabled config must leave preferences too, not just the list.
        assertNull(PrefUtils.getPriceConfig(pref(), "BTCUSDT"));
        assertTrue(PrefUtils.getPriceConfig(pref(), "ETHUSDT").enabled);
    }

    @Test
    public void fabAddsAConfigAndARowTapEditsIt() {
        MainActivity activity = launch(false);
        activity.fab.performClick();
        idle();
        // The dialog the fab opened is taken from Robolectric's record of the latest dialog.
        // setSelection(1) on the symbol spinner picks ETHUSDT, as the assertions below confirm.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.dlg_symbol)).setSelection(1);
        ((TextView) dialog.findViewById(R.id.dlg_low_price)).setText("700.5");
        ((TextView) dialog.findViewById(R.id.dlg_high_price)).setText("900");
        ((TextView) dialog.findViewById(R.id.dlg_high_message)).setText("sell now");
        ((TextView) dialog.findViewById(R.id.dlg_time_interval)).setText("10");
        ((TextView) dialog.findViewById(R.id.dlg_show_decimal)).setText("2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("ETHUSDT", rowSymbol(activity, 0));
        PriceConfigModel added = PrefUtils.getPriceConfig(pref(), "ETHUSDT");
        assertEquals(700.5f, added.low_price, 0f);
        assertEquals("sell now", added.high_price_message);
        assertEquals(10, added.time_interval);

        // Tapping the row must reopen the dialog prefilled from the saved config.
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ETHUSDT", ((Spinner) dialog.findViewById(R.id.dlg_symbol)).getSelectedItem());
        assertEquals("700.5", ((TextView) dialog.findViewById(R.id.dlg_low_price)).getText().toString());
        ((TextView) dialog.findViewById(R.id.dlg_low_price)).setText("650");
        // Only the low price is retyped. The high price message must still be saved afterwards,
        // because the dialog was prefilled with it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(650f, PrefUtils.getPriceConfig(pref(), "ETHUSDT").low_price, 0f);
        assertEquals("sell now", PrefUtils.getPriceConfig(pref(), "ETHUSDT").high_price_message);
        // The row is rebound after the edit, and the new low price appears with two decimals.
        assertEquals("650.00", ((TextView) list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.low_price)).getText().toString());
    }

    @Test
    public void unregisteredDeviceFetchesNothingAndIsAskedToRegister() {
        MainActivity activity = launch(false);
        // With no token stored, the app must not contact the server and instead shows a snackbar
        // asking the user to register.
        assertEquals(0, server.getRequestCount());
        assertEquals(string(R.string.toast_msg_require_register), snackbarText(activity));
    }

    @Test
    public void fetchErrorShowsTheServiceMessage() throws Exception {
        register();
        // The 404 body carries a message field, and the app is expected to toast that text
        // unchanged.
        answer(404, "{\"message\":\"This device is not registered\"}");
        launch(false);
        untilToast("This device is not registered");
    }
}
