/*
 * Stores the current Firebase registration token in the private "binance_alert_settings"
 * preferences under "firebase_token", both when Firebase signals a refresh and on demand through
 * tryTokenRefresh, which also returns it.
 */
package com.dorrerel.cryptoalert.fcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dorrerel.cryptoalert.MyApp;

public class BiAlertFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // A null token is stored as an empty string, so readers of the preference never get null.
        if(refreshedToken == null){
            refreshedToken = "";
        }
        SharedPreferences prefs = getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // clear() drops every other key in this preferences file, so afterwards it holds only the
        // token; commit() writes synchronously.
        editor.clear();
        editor.putString("firebase_token", refreshedToken);
        editor.commit();
    }

    public String tryTokenRefresh() {
        super.onTokenRefresh();
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if(refreshedToken == null){
            refreshedToken = "";
        }
        // Uses the application context from MyApp rather than this service's own, so it can run
        // outside the service lifecycle.
        Context context = MyApp.getContext();
        SharedPreferences prefs = context.getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.putString("firebase_token", refreshedToken);
        editor.commit();
        return refreshedToken;
    }
}
