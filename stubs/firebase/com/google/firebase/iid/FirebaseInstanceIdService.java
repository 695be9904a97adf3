// Stand-in for the push-messaging SDK's FirebaseInstanceIdService, written for this project:
// only what the app calls. The real SDK calls onTokenRefresh() when the push token changes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Nothing here ever calls onTokenRefresh, unlike the SDK.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
