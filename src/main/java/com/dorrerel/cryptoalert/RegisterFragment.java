/*
 * Shows a username field and Register/Unregister buttons that subscribe or unsubscribe this device
 * with a remote alert service. onActivityCreated wires the views and restores the saved username
 * and registered flag from the "binance_alert_settings" preferences. Clicks go through onClick to
 * register or unregister, which send the stored push token through an AlertService built by
 * ServiceGenerator and handle the reply asynchronously. On a successful reply, both save the
 * username and the flag, then call updateRegisterUI, which keeps one button enabled and the other
 * disabled and locks the username field while registered. The host must implement
 * OnFragmentInteractionListener and be a MainActivity, because onAttach and onResume cast to
 * these.
 */
package com.dorrerel.cryptoalert;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrerel.cryptoalert.fcm.BiAlertFirebaseInstanceIdService;
import com.dorrerel.cryptoalert.rest.ErrorUtils;
import com.dorrerel.cryptoalert.rest.ServiceGenerator;
import com.dorrerel.cryptoalert.rest.model.Result;
import com.dorrerel.cryptoalert.rest.service.AlertService;
import com.dorrerel.cryptoalert.utils.PrefUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterFragment extends Fragment implements View.OnClickListener {
    /**
     * Preference key for the last username; both network callbacks write it, and onActivityCreated
     * reads it back into the field.
     */
    private final static String PREF_USERNAME_KEY = "username";
    /**
     * Host activity seen as listener, held only between onAttach and onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private TextView txtUsername;
    private Button btnRegister;
    private Button btnUnregister;

    public RegisterFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Resets the action bar title each time the fragment returns to the foreground; the cast
        // requires the host to be a MainActivity.
        super.onResume();

        ((MainActivity)getActivity()).setActionBarTitle(R.string.pub_sub);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so a host lacking the interface is caught before any view work
        // happens.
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

        // Views are looked up through the activity, not the fragment's own view, so this must run
        // after onCreateView has inflated the layout into the activity's hierarchy.
        txtUsername = (TextView) getActivity().findViewById(R.id.txtUsername);
        btnRegister = (Button) getActivity().findViewById(R.id.btnRegister);
        btnUnregister = (Button) getActivity().findViewById(R.id.btnUnregister);

        // Both buttons share this fragment as listener; onClick tells them apart by view id.
        btnRegister.setOnClickListener(this);
        btnUnregister.setOnClickListener(this);

        // Restores the last saved username and register flag. With nothing saved, the field is empty
        // and the screen shows the unregistered state.
        SharedPreferences pref = getActivity().getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE);
        String username = pref.getString(PREF_USERNAME_KEY, "");
        txtUsername.setText(username);

        // Sets the buttons and field from the stored flag without any network call;
        // updateRegisterUI also passes the flag on to PrefUtils.
        boolean isRegister = pref.getBoolean("register-alert-service", false);
        updateRegisterUI(isRegister);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment no longer holds the activity.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Any view id other than the two buttons only writes a debug log.
        switch (v.getId()) {
            case R.id.btnRegister:
                register(v);
                break;
            case R.id.btnUnregister:
                unregister(v);
                break;
            default:
                Log.d("binance", "Unknown click");
        }
    }

    /**
     * Sends the typed username, the device's Bluetooth name from secure settings and the stored
     * push token. With no stored token, it asks BiAlertFirebaseInstanceIdService for a fresh one
     * and stops with a toast if that throws or still leaves the token empty. A stored token equal
     * to "BLACKLISTED" also stops here, with a long toast, before any request is made.
     */
    public void register(View view) {
        AlertService service = ServiceGenerator.createService(com.dorrerel.cryptoalert.rest.service.AlertService.class);
        String username = txtUsername.getText().toString();
        String device_name = Settings.Secure.getString(getActivity().getContentResolver(), "bluetooth_name");
        String token = getActivity().getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE).getString("firebase_token", "");
        if (token.isEmpty() ) {
            try {
                BiAlertFirebaseInstanceIdService fcmId = new BiAlertFirebaseInstanceIdService();
                token = fcmId.tryTokenRefresh();
            } catch ( Exception e ) {
                Log.d("binance", "Error while Create new FCM ID: " + e.getMessage());
                MyApp.showShortToast( R.string.toast_msg_token_generate_failure );
            }
            if ( token.isEmpty() ) {
                MyApp.showShortToast( R.string.toast_msg_token_generate_failure );
                return;
            }
        } else if ( token.equals("BLACKLISTED") ) {
            MyApp.showLongToast( R.string.toast_msg_your_device_is_blacklisted );
            return;
        }

        // The request runs asynchronously, so the callbacks may arrive after the fragment has left
        // its activity; that is why getActivity() is checked before preferences are touched.
        service.register(token, username, device_name).enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                if (response.isSuccessful()) {
                    String code = response.body().getCode();
                    // TOKEN_EXISTS means the server already knows this token, so it is handled
                    // like OK and the screen moves to the registered state.
                    if (code.equals("OK") || code.equals("TOKEN_EXISTS")) {
                        updateRegisterUI(true);
                        Activity currentAct = getActivity();
                        if (currentAct != null) {
                            SharedPreferences pref = currentAct.getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString(PREF_USERNAME_KEY, txtUsername.getText().toString());
                            editor.putBoolean("register-alert-service", true);
                            // commit writes synchronously, so the registered flag is stored before
                            // the success toast appears.
                            editor.commit();
                        }
                        MyApp.showShortToast( R.string.toast_msg_register_success );
                    } else {
                        MyApp.showShortToast( R.string.toast_msg_register_failure );
                    }
                } else {
                    MyApp.showShortToast( R.string.toast_msg_register_failure );
                    // A non-successful HTTP reply carries an error body; ErrorUtils decodes it
                    // only for the log.
                    Log.d("binance", ErrorUtils.parseError(response).getMessage());
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                // Reached when no usable HTTP reply arrives, for example on a network error, as
                // opposed to a reply with an error status.
                MyApp.showShortToast( R.string.toast_msg_register_failure );
                Log.e("binance", "Unable to register, please contact supporter.");
                t.printStackTrace();
            }
        });
    }

    /**
     * Sends the stored push token as it is, which is an empty string if none was saved. Here only
     * the code OK counts as success; any other code leaves the screen in the registered state.
     */
    public void unregister(View view) {
        AlertService service = ServiceGenerator.createService(AlertService.class);
        String token = getActivity().getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE).getString("firebase_token", "");
        service.unregister(token).enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {
                if (response.isSuccessful()) {
                    String code = response.body().getCode();
                    if (code.equals("OK")) {
                        updateRegisterUI(false);
                        Activity currentAct = getActivity();
                        if (currentAct != null) {
                            SharedPreferences pref = currentAct.getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            // The username is saved again so the field keeps its last value. The
                            // flag goes back to false, so the next launch shows the unregistered
                            // state.
                            editor.putString(PREF_USERNAME_KEY, txtUsername.getText().toString());
                            editor.putBoolean("register-alert-service", false);
                            editor.commit();
                        }
                        MyApp.showShortToast( R.string.toast_msg_unregister_success );
                    } else {
                        MyApp.showShortToast( R.string.toast_msg_unregister_failure );
                    }
                } else {
                    MyApp.showShortToast( R.string.toast_msg_unregister_failure );
                    Log.d("binance", ErrorUtils.parseError(response).getMessage());
                }
            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {
                MyApp.showShortToast( R.string.toast_msg_unregister_failure );
                Log.e("binance", "Unable to unregister, please contact supporter.");
                t.printStackTrace();
            }
        });
    }

    /**
     * Mirrors the flag into PrefUtils and the widgets. Registered means Register disabled,
     * Unregister enabled, the username locked and the warning hidden; unregistered is the reverse.
     * The buttons are toggled through the cached fields in every case, while the field and the
     * warning are looked up through the activity only if it is still attached, so a late callback
     * after detach changes only the buttons.
     */
    private void updateRegisterUI(boolean isRegister) {
        PrefUtils.updateRegisterStatus(isRegister);
        btnRegister.setEnabled(!isRegister);
        btnUnregister.setEnabled(isRegister);
        if ( getActivity() != null ) {
            TextView lblWarning = (TextView)getActivity().findViewById(R.id.lblWarningRegister);
            // Shadows the field of the same name by fetching the same view again, this time as an
            // EditText.
            EditText txtUsername = (EditText)getActivity().findViewById(R.id.txtUsername);
            if (isRegister) {
                txtUsername.setEnabled(false);
                lblWarning.setVisibility(TextView.GONE);
            } else {
                txtUsername.setEnabled(true);
                lblWarning.setVisibility(TextView.VISIBLE);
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
