/*
 * Tests the settings screen. Saved preferences fill the fields, and Save validates the interval,
 * writes the enabled flag, the keys and the interval, and schedules a persisted periodic job,
 * which the test reads back from the JobScheduler. An interval below the minimum is refused before
 * anything is written. With a key missing, Save still stores the settings but schedules nothing.
 * The interval field's input filter is checked on its own.
 */
package com.dorrerel.cryptoalert;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTestBase {

    /**
     * Reads jobs back from the JobScheduler service, so the tests check what was actually
     * scheduled and not just preferences.
     */
    private List<JobInfo> pendingJobs() {
        return ((JobScheduler) MyApp.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }

    private MainActivity openSettings() {
        MainActivity activity = launch(false);
        open(activity, R.id.nav_setting);
        return activity;
    }

    @Test
    public void showsSavedSettingsAndSaveSchedulesTheOrderJob() {
        // These prefilled values show that the screen loads from preferences. The interval is
        // stored as an int and shown as text.
        pref().edit().putString("binance_api_key", "old-key").putInt("binance_time_interval", 60).commit();
        MainActivity activity = openSettings();
        assertEquals("old-key", ((EditText) activity.findViewById(R.id.txtApiKey)).getText().toString());
        assertEquals("60", ((EditText) activity.findViewById(R.id.txtBinanceTimeInterval)).getText().toString());

        ((CheckBox) activity.findViewById(R.id.cbEnabledUpdateBinanceOrder)).setChecked(true);
        type(activity, R.id.txtApiKey, "key");
        type(activity, R.id.txtSecretKey, "secret");
        type(activity, R.id.txtBinanceTimeInterval, "30");
        click(activity, R.id.btnSave);

        assertEquals(string(R.string.toast_msg_job_started), ShadowToast.getTextOfLatestToast());
        assertTrue(pref().getBoolean("binance_enabled", false));
        assertEquals("key", pref().getString("binance_api_key", ""));
        assertEquals("secret", pref().getString("binance_secret_key", ""));
        assertEquals(30, pref().getInt("binance_time_interval", 0));
        assertEquals(1, pendingJobs().size());
        // The interval is typed in minutes: 30 becomes 30 × 60 × 1000 = 1,800,000 ms.
        assertEquals(30 * 60 * 1000L, pendingJobs().get(0).getIntervalMillis());
        assertTrue(pendingJobs().get(0).isPersisted());
    }

    @Test
    public void refusesIntervalBelowMinimumAndSchedulesNothingWithoutKeys() {
        MainActivity activity = openSettings();
        ((CheckBox) activity.findViewById(R.id.cbEnabledUpdateBinanceOrder)).setChecked(true);
        type(activity, R.id.txtApiKey, "key");
        // 5 is below the minimum, so Save writes nothing and binance_enabled stays absent.
        type(activity, R.id.txtBinanceTimeInterval, "5");
        click(activity, R.id.btnSave);
        assertEquals(string(R.string.toast_msg_schedule_interval_must_greater_min), ShadowToast.getTextOfLatestToast());
        assertFalse(pref().contains("binance_enabled"));

        // 15 is accepted and saved, but the secret key is empty, so a warning toast appears and no
        // job is scheduled.
        type(activity, R.id.txtBinanceTimeInterval, "15");
        click(activity, R.id.btnSave);
        assertEquals(string(R.string.toast_msg_binance_update_order_wont_work_cause_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(pref().getBoolean("binance_enabled", false));
        assertTrue(pendingJobs().isEmpty());
    }

    @Test
    public void intervalFieldRefusesAboveMaximumButLetsSmallerNumbersThrough() {
        MainActivity activity = openSettings();
        EditText interval = (EditText) activity.findViewById(R.id.txtBinanceTimeInterval);
        // setText and append pass through the field's input filter. 3 and 30 get through even
        // though 5 fails on save, because the filter checks only the upper bound.
        interval.setText("3");
        assertEquals("3", interval.getText().toString());
        interval.append("0");
        assertEquals("30", interval.getText().toString());
        interval.setText("144");
        // Appending 1 would make 1441, which the filter rejects, so the text stays 144. A
        // non-digit is rejected the same way.
        interval.append("1");
        assertEquals("144", interval.getText().toString());
        interval.append("x");
        assertEquals("144", interval.getText().toString());
    }
}
