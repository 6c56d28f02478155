// Stand-in for the Kakao SDK login (com.kakao.sdk.user.UserApiClient). Neither KakaoTalk nor the
// Kakao account page can sign anyone in here: a login answers at once with the token a test gave
// (AuthApiClient.setToken), or "not signed in". KakaoTalk login also needs KakaoTalk installed.
package com.kakao.sdk.user;

import android.content.Context;
import android.content.pm.PackageManager;

import com.kakao.sdk.auth.AuthApiClient;
import com.kakao.sdk.auth.model.OAuthToken;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class UserApiClient {
    static final String KAKAOTALK_PACKAGE = "com.kakao.talk";
    private static final UserApiClient INSTANCE = new UserApiClient();

    public static UserApiClient getInstance() {
        return INSTANCE;
    }

    public boolean isKakaoTalkLoginAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(KAKAOTALK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void loginWithKakaoTalk(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        if (!isKakaoTalkLoginAvailable(context)) {
            callback.invoke(null, new IllegalStateException("KakaoTalk is not installed"));
            return;
        }
        loginWithKakaoAccount(context, callback);
    }

    public void loginWithKakaoAccount(Context context, Function2<OAuthToken, Throwable, Unit> callback) {
        OAuthToken token = AuthApiClient.getToken();
        callback.invoke(token, token == null ? new IllegalStateException("not signed in") : null);
    }
}
