// Stand-in for the Facebook SDK (com.facebook.AccessToken): the signed-in user's token. None is
// held (not signed in) until a test sets one with setCurrentAccessToken.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
