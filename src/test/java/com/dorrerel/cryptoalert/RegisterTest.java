/*
 * Exercises the register screen opened from the navigation drawer. Registering posts the Firebase
 * token together with the typed username, then stores the token, the flag and the username in
 * preferences and locks the form. Unregistering clears the flag and unlocks the form. A token
 * stored as BLACKLISTED is refused before any request is made, and a reply code other than OK
 * leaves the device unregistered.
 */
package com.dorrerel.cryptoalert;

import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends AppTestBase {

    private MainActivity openRegister() {
        MainActivity activity = launch(false);
        open(activity, R.id.nav_register);
        return activity;
    }

    @Test
    public void registersThisDeviceAndUnregisters() throws Exception {
        // Two OK replies are queued: the first is used by register and the second by unregister.
        answer(200, "{\"code\":\"OK\"}");
        answer(200, "{\"code\":\"OK\"}");
        MainActivity activity = openRegister();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lblWarningRegister).getVisibility());
        type(activity, R.id.txtUsername, "alice");
        click(activity, R.id.btnRegister);
        untilToast(string(R.string.toast_msg_register_success));

        // The token comes from Firebase here, not from preferences, so the assertions below prove
        // that the app stored what Firebase gave it.
        String token = FirebaseInstanceId.getInstance().getToken();
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // Register is a POST with the token in the path and the username as a query parameter.
        assertEquals("/api/v1/binanceservice/register/" + token + "?username=alice", request.getPath());
        assertEquals(token, pref().getString("firebase_token", ""));
        assertTrue(pref().getBoolean("register-alert-service", false));
        assertEquals("alice", pref().getString("username", ""));
        assertFalse(activity.findViewById(R.id.btnRegister).isEnabled());
        assertFalse(activity.findViewById(R.id.txtUsername).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.lblWarningRegister).getVisibility());

        click(activity, R.id.btnUnregister);
        untilToast(string(R.string.toast_msg_unregister_success));
        assertEquals("/api/v1/binanceservice/unregister/" + token, server.takeRequest().getPath());
        assertFalse(pref().getBoolean("register-alert-service", true));
        assertTrue(activity.findViewById(R.id.btnRegister).isEnabled());
    }

    @Test
    public void blacklistedTokenIsNotSent() {
        // No reply is queued, so the blacklist check must stop the click before any request goes
        // out.
        pref().edit().putString("firebase_token", "BLACKLISTED").commit();
        MainActivity activity = openRegister();
        click(activity, R.id.btnRegister);
        assertEquals(string(R.string.toast_msg_your_device_is_blacklisted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void refusedCodeLeavesDeviceUnregistered() throws Exception {
        // A token is stored but the registered flag is not, so the button starts enabled. An HTTP
        // 200 whose code is not OK must still count as a failure.
        pref().edit().putString("firebase_token", "tok").commit();
        answer(200, "{\"code\":\"INVALID_TOKEN\"}");
        MainActivity activity = openRegister();
        click(activity, R.id.btnRegister);
        untilToast(string(R.string.toast_msg_register_failure));
        assertFalse(pref().getBoolean("register-alert-service", false));
        assertTrue(activity.findViewById(R.id.btnRegister).isEnabled());
    }
}
