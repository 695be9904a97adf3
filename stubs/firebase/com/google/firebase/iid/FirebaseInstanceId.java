// Stand-in for the push-messaging SDK's FirebaseInstanceId, written for this project: getToken()
// hands out a random token that stays the same for the process.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Token is never null here; the SDK's can be.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
