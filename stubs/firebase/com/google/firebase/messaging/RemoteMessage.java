// Stand-in for the push-messaging SDK's RemoteMessage, written for this project: a message built
// from a Bundle whose notification payload is under the gcm.notification.* keys.
package com.google.firebase.messaging;

import android.os.Bundle;

/**
 * getNotification never returns null here, even without gcm.notification keys; the SDK returns
 * null then.
 */
public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Notification getNotification() {
        return new Notification(bundle);
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getTitle() {
            return bundle.getString("gcm.notification.title");
        }

        public String getBody() {
            return bundle.getString("gcm.notification.body");
        }

        public String getTag() {
            return bundle.getString("gcm.notification.tag");
        }
    }
}
