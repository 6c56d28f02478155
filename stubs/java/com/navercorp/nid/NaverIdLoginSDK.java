// Stand-in for the Naver login SDK (com.navercorp.nid.NaverIdLoginSDK). Neither the Naver app nor
// the Naver sign-in page can run here: authenticate answers at once, signed in only when a test
// gave a token (setAccessToken), otherwise failed with "not signed in".
package com.navercorp.nid;

import android.content.Context;

import com.navercorp.nid.oauth.OAuthLoginCallback;

public class NaverIdLoginSDK {
    public static final NaverIdLoginSDK INSTANCE = new NaverIdLoginSDK();
    private String accessToken;

    private NaverIdLoginSDK() {
    }

    public synchronized void setAccessToken(String token) {
        accessToken = token;
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public void authenticate(Context context, OAuthLoginCallback callback) {
        if (getAccessToken() != null) {
            callback.onSuccess();
        } else {
            callback.onFailure(401, "not signed in");
        }
    }
}
