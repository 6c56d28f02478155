/*
 * Each inner class starts one provider's login from the activity given to the constructor. Every
 * answer, from a login or from refreshAccessToken, ends in reply. reply sends a success event when
 * there is a token and a failure event otherwise. Facebook answers arrive only if the activity
 * passes its onActivityResult calls on.
 */
package com.calvidor.littlehome.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calvidor.littlehome.registration.utils.LoginUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.kakao.sdk.auth.AuthApiClient;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.UserApiClient;
import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.oauth.OAuthLoginCallback;

import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Social logins of one screen. A provider token goes to JavaScript as DoSocialAuthEvent with
 * {"provider", "access_token"}; a failed or cancelled login as FailSocialAuthEvent with
 * {"provider", "error"}. Provider names are KAKAO, FACEBOOK and NAVER.
 */
public class LoginHelper {
    public static final String KAKAO = "kakao";
    public static final String FACEBOOK = "facebook";
    public static final String NAVER = "naver";
    /**
     * Used as the error text when an answer has neither a token nor an error of its own.
     */
    private static final String NOT_SIGNED_IN = "not signed in";

    private final Activity mActivity;
    /**
     * Shared by the Facebook registration and onActivityResult; Facebook results reach
     * facebookLogin only through it.
     */
    private final CallbackManager mCallbackManager = CallbackManager.Factory.create();
    public final KakaoLogin kakaoLogin = new KakaoLogin();
    public final FacebookLogin facebookLogin = new FacebookLogin();
    public final NaverLogin naverLogin = new NaverLogin();

    public LoginHelper(Activity activity) {
        mActivity = activity;
        // Facebook's login answers through this screen's activity results.
        LoginManager.getInstance().registerCallback(mCallbackManager, facebookLogin);
    }

    public class KakaoLogin {
        /**
         * Kakao login and token refresh both answer here. reply looks only at the token, so the
         * error text matters only when there is no token. A null token with a null error becomes a
         * failure with "not signed in".
         */
        final Function2<OAuthToken, Throwable, Unit> callback = (token, error) -> {
            reply(KAKAO, token == null ? null : token.getAccessToken(), error == null ? NOT_SIGNED_IN : error.getMessage());
            return null;
        };

        /** KakaoTalk's login when KakaoTalk can sign in, the Kakao account page otherwise. */
        public void loginWithKakaoTalk() {
            UserApiClient client = UserApiClient.getInstance();
            // Checks whether the KakaoTalk app can handle the login on this device.
            if (client.isKakaoTalkLoginAvailable(mActivity)) {
                client.loginWithKakaoTalk(mActivity, callback);
            } else {
                client.loginWithKakaoAccount(mActivity, callback);
            }
        }
    }

    public class FacebookLogin implements FacebookCallback<LoginResult> {
        public void onClickLogin() {
            // Asks for the public profile and email permissions.
            LoginManager.getInstance().logInWithReadPermissions(mActivity, mCallbackManager, Arrays.asList("public_profile", "email"));
        }

        @Override
        public void onSuccess(LoginResult result) {
            reply(FACEBOOK, result.getAccessToken().getToken(), null);
        }

        @Override
        public void onCancel() {
            reply(FACEBOOK, null, "cancelled");
        }
    }

    public class NaverLogin implements OAuthLoginCallback {
        public void onClickNaverLogin() {
            NaverIdLoginSDK.INSTANCE.authenticate(mActivity, this);
        }

        @Override
        public void onSuccess() {
            // NOT_SIGNED_IN is sent as a failure only if the SDK holds no token after success.
            reply(NAVER, NaverIdLoginSDK.INSTANCE.getAccessToken(), NOT_SIGNED_IN);
        }

        @Override
        public void onFailure(int httpStatus, String message) {
            reply(NAVER, null, message);
        }
    }

    /** Sends JavaScript the provider's current token again, or a failure when there is none. */
    public void refreshAccessToken(String socialProvider) {
        if (KAKAO.equals(socialProvider)) {
            // The refreshed token comes through the login callback, so it is reported as KAKAO
            // like a new login.
            AuthApiClient.getInstance().refreshToken(kakaoLogin.callback);
        } else if (FACEBOOK.equals(socialProvider)) {
            // Reads the token the Facebook SDK already holds, without a network call.
            AccessToken token = AccessToken.getCurrentAccessToken();
            reply(FACEBOOK, token == null ? null : token.getToken(), NOT_SIGNED_IN);
        } else if (NAVER.equals(socialProvider)) {
            reply(NAVER, NaverIdLoginSDK.INSTANCE.getAccessToken(), NOT_SIGNED_IN);
        } else {
            // The failure carries the given name. A null name leaves "provider" out, since
            // JSONObject.put with a null value removes the key.
            reply(socialProvider, null, "unknown provider");
        }
    }

    private void reply(String provider, String accessToken, String error) {
        try {
            JSONObject json = new JSONObject().put("provider", provider);
            // A token, even from a failed step, always means success; the error text is then
            // dropped.
            if (accessToken != null) {
                LoginUtil.sendDoSocialAuthEvent(mActivity, json.put("access_token", accessToken).toString());
            } else {
                LoginUtil.sendFailSocialAuthEvent(mActivity, json.put("error", error).toString());
            }
        } catch (JSONException e) {
            // On a JSON error, JavaScript gets no event at all.
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the activity's onActivityResult, or Facebook logins never report
        // back.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // The Kakao and Naver logins answer through their callbacks, and Facebook's only through
    // activity results, so no provider needs the other lifecycle calls.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
