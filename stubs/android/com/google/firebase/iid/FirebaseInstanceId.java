// Stand-in for Firebase's instance id (Google's servers cannot answer here): the token is made on the
// phone, once per process, from random bytes.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            StringBuilder sb = new StringBuilder();
            for (byte b : SecureRandom.getSeed(16)) {
                sb.append(String.format("%02x", b));
            }
            token = sb.toString();
        }
        return new Task<>(new InstanceIdResult(token), null);
    }
}
