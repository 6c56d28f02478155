// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase.messaging): no
// registration server here, so getToken() fails until a test gives a token with setToken.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static volatile String sToken;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        String token = sToken;
        if (token == null) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        return Tasks.forResult(token);
    }

    // For tests: null takes the token away again.
    public static void setToken(String token) {
        sToken = token;
    }
}
