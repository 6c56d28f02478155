// Stand-in for the Kakao SDK (com.kakao.sdk.auth.AuthApiClient): holds the Kakao token in memory.
// None is held (not signed in) until a test gives one with setToken; no Kakao server is asked.
package com.kakao.sdk.auth;

import com.kakao.sdk.auth.model.OAuthToken;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class AuthApiClient {
    private static final AuthApiClient INSTANCE = new AuthApiClient();
    private static OAuthToken token;

    public static AuthApiClient getInstance() {
        return INSTANCE;
    }

    public static synchronized void setToken(OAuthToken oAuthToken) {
        token = oAuthToken;
    }

    public static synchronized OAuthToken getToken() {
        return token;
    }

    /** Answers the held token, or an error when the user is not signed in. */
    public void refreshToken(Function2<OAuthToken, Throwable, Unit> callback) {
        OAuthToken current = getToken();
        callback.invoke(current, current == null ? new IllegalStateException("not signed in") : null);
    }
}
