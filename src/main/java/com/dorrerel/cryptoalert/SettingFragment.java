/*
 * Edits the settings for a periodic background job: an enable checkbox, an API key, a secret key
 * and an interval in minutes, all kept in the "binance_alert_settings" preferences.
 * onActivityCreated finds the views, limits the interval field with InputFilterMinMax and fills
 * each widget from preferences, defaulting to off, empty keys and 30 minutes. Pressing Save runs
 * onSave, which checks the interval against the bounds, writes all four values, cancels scheduled
 * jobs through ScheduleUtils and, when the job is enabled and both keys are filled, schedules a
 * new one at the chosen period. The host must implement OnFragmentInteractionListener and be a
 * MainActivity.
 */
package com.dorrerel.cryptoalert;

import android.app.Fragment;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorrerel.cryptoalert.uisupport.filter.InputFilterMinMax;
import com.dorrerel.cryptoalert.utils.NumberUtils;
import com.dorrerel.cryptoalert.utils.ScheduleUtils;

import java.util.concurrent.TimeUnit;

public class SettingFragment extends Fragment implements View.OnClickListener {
    private OnFragmentInteractionListener mListener;
    private EditText txtApiKey;
    private EditText txtSecretKey;
    private EditText txtTimeInterval;
    private CheckBox cbEnabled;

    /**
     * Bounds are in minutes, because onSave converts the value with TimeUnit.MINUTES; the maximum
     * 24 * 60 = 1440 is one day.
     */
    private final Integer MIN_SCHEDULE_INTERVAL = 15;
    private final Integer MAX_SCHEDULE_INTERVAL = 24 * 60;

    public SettingFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)getActivity()).setActionBarTitle(R.string.setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        cbEnabled = (CheckBox)getActivity().findViewById(R.id.cbEnabledUpdateBinanceOrder);
        txtApiKey = (EditText) getActivity().findViewById(R.id.txtApiKey);
        txtSecretKey = (EditText) getActivity().findViewById(R.id.txtSecretKey);
        txtTimeInterval = (EditText) getActivity().findViewById(R.id.txtBinanceTimeInterval);
        // Applies the same bounds while typing; onSave still checks the parsed value before
        // anything is stored.
        txtTimeInterval.setFilters(new InputFilter[]{new InputFilterMinMax(MIN_SCHEDULE_INTERVAL, MAX_SCHEDULE_INTERVAL)});

        SharedPreferences pref = getActivity().getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE);
        cbEnabled.setChecked(pref.getBoolean("binance_enabled", false));
        txtApiKey.setText(pref.getString("binance_api_key", ""));
        txtSecretKey.setText(pref.getString("binance_secret_key", ""));
        // The default of 30 minutes lies inside the 15 to 1440 range.
        txtTimeInterval.setText( Integer.toString(pref.getInt("binance_time_interval", 30) ) );

        Button btn = (Button)getActivity().findViewById(R.id.btnSave);
        btn.setOnClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch ( view.getId() ) {
            case R.id.btnSave:
                onSave(view);
                break;
            default:
                Log.d("binance", "Unknown click");
        }
    }

    public void onSave (View v) {
        boolean enabled = cbEnabled.isChecked();
        Integer interval = NumberUtils.parseInt(txtTimeInterval.getText().toString());
        String apiKey = txtApiKey.getText().toString();
        String secretKey = txtSecretKey.getText().toString();
        // An out-of-range value only shows a toast, and nothing is stored or rescheduled; for
        // example 10 takes this branch and 2000 takes the next.
        if ( interval < MIN_SCHEDULE_INTERVAL ) {
            MyApp.showLongToast( R.string.toast_msg_schedule_interval_must_greater_min );
        } else if ( interval > MAX_SCHEDULE_INTERVAL ){
            MyApp.showLongToast( R.string.toast_msg_schedule_interval_must_lesser_max );
        } else {
            SharedPreferences pref = getActivity().getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("binance_enabled", enabled);
            edit.putString("binance_api_key", apiKey);
            edit.putString("binance_secret_key", secretKey);
            edit.putInt("binance_time_interval", interval);
            edit.commit();

            // Runs on every valid save, before deciding whether to schedule again, so a save with
            // the job disabled only cancels.
            ScheduleUtils.cancelAllJobs(MyApp.getContext());
            if ( enabled == false ) {
                MyApp.showShortToast(R.string.toast_msg_success);
            } else {
                // Keys are read again from the fields. An enabled setting with either key empty is
                // still saved but schedules nothing, and the user is told why.
                if (!txtApiKey.getText().toString().isEmpty() && !txtSecretKey.getText().toString().isEmpty()) {
                    // The scheduler takes seconds: for example 30 minutes becomes 1800.
                    long periodicity = TimeUnit.MINUTES.toSeconds(interval);
                    int result = ScheduleUtils.scheduleJob(MyApp.getContext(), periodicity );
                    // Any result other than RESULT_SUCCESS is logged with its numeric code.
                    if (result == JobScheduler.RESULT_SUCCESS) {
                        MyApp.showShortToast(R.string.toast_msg_job_started);
                    } else {
                        MyApp.showShortToast(R.string.toast_msg_job_not_started);
                        Log.w("binance", "Job could not start: " + result);
                    }
                } else {
                    MyApp.showShortToast(R.string.toast_msg_binance_update_order_wont_work_cause_empty);
                }
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
