// Stand-in for the Kakao SDK (com.kakao.sdk.auth.model.OAuthToken): a Kakao sign-in token.
package com.kakao.sdk.auth.model;

public class OAuthToken {
    private final String accessToken;

    public OAuthToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
