// Stand-in for the Naver login SDK (com.navercorp.nid.oauth.OAuthLoginCallback): the outcome of a
// Naver sign-in.
package com.navercorp.nid.oauth;

public interface OAuthLoginCallback {
    void onSuccess();

    void onFailure(int httpStatus, String message);
}
