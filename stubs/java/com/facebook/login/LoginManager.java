// Stand-in for the Facebook SDK login (com.facebook.login.LoginManager). Neither the Facebook app
// nor its web sign-in can run here, so a login request ends at once with the activity result it
// would bring back through the caller's CallbackManager: signed in only when a test gave a token
// (AccessToken.setCurrentAccessToken), otherwise cancelled.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    static final int LOGIN_REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (resultCode == Activity.RESULT_OK && token != null) {
                callback.onSuccess(new LoginResult(token));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, CallbackManager callbackManager, Collection<String> permissions) {
        int resultCode = AccessToken.getCurrentAccessToken() != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        callbackManager.onActivityResult(LOGIN_REQUEST_CODE, resultCode, null);
    }
}
