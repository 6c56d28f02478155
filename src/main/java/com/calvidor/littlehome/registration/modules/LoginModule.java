/*
 * Exposes login actions to JavaScript under the name LoginManager. The social-login button methods
 * require the current activity to be exactly MainActivity, take its LoginHelper and pass it to
 * LoginUtil, which starts the provider login on the UI thread. onLoginComplete does not call
 * LoginUtil; it posts a LoginCompleteEvent on LoginBus from the UI thread. The constructor wires
 * an activity-result listener and registers the context with LoginBus. Token sync from JavaScript
 * writes only the access token into JwtStorage.
 */
package com.calvidor.littlehome.registration.modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.calvidor.littlehome.auth.JwtStorage;
import com.calvidor.littlehome.main.MainActivity;
import com.calvidor.littlehome.registration.LoginBus;
import com.calvidor.littlehome.registration.LoginCompleteEvent;
import com.calvidor.littlehome.registration.LoginHelper;
import com.calvidor.littlehome.registration.utils.LoginUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModule extends ReactContextBaseJavaModule {

    private static final int DEAL_REQUEST = 20180103;
    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
    private static final String E_FAILED_TO_DEAL = "E_FAILED_TO_DEAL";
    private static final String E_DEAL_CANCELED = "E_DEAL_CANCELED";
    private static final String E_DEAL_DATA_EMPTY = "E_DEAL_DATA_EMPTY";
    /**
     * Promise settled by the activity-result listener when a DEAL_REQUEST result arrives.
     */
    private Promise mPromise;

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Results for any other request code are ignored here.
            if (requestCode == DEAL_REQUEST) {
                if (mPromise != null) {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        mPromise.reject(E_DEAL_CANCELED,
                                "react review meta was cancelled");
                    } else if (resultCode == Activity.RESULT_OK) {
                        Uri uri = data.getData();
                        if (uri == null) {
                            mPromise.reject(E_DEAL_DATA_EMPTY, "no review data found");
                        } else {
                            mPromise.resolve(uri.toString());
                        }
                    }
                    // Reset after every matching result, whatever the result code, so one stored
                    // promise reacts to at most one result.
                    mPromise = null;
                }
            }
        }
    };

    public LoginModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Without this registration the listener never receives activity results.
        reactContext.addActivityEventListener(mActivityEventListener);
        LoginBus.getInstance().register(reactContext);
    }

    @ReactMethod
    public void onLoginComplete(final String jsonString) {
        Log.d("onLoginComplete", "onLoginComplete");
        if (getCurrentActivity() == null) {
            return;
        }
        // React methods are invoked off the UI thread, so the bus post is moved onto it; a missing
        // activity drops the event silently.
        getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginBus.getInstance().post(new LoginCompleteEvent(jsonString));
            }
        });
    }

    /**
     * The view argument is not read; the call does nothing unless the current activity is exactly
     * MainActivity.
     */
    @ReactMethod
    public void onClickKakaoLogin(Integer view) {
        if (getCurrentActivity() == null) {
            return;
        }
        // Exact class comparison, so subclasses of MainActivity are skipped just like any other
        // activity.
        if (getCurrentActivity().getClass() == MainActivity.class) {
            LoginHelper loginHelper = ((MainActivity) getCurrentActivity()).getLoginHelper();
            LoginUtil.onClickKakaoLogin(getCurrentActivity(), loginHelper);
        }
    }

    @ReactMethod
    public void onClickFacebookLogin(Integer view) {
        if (getCurrentActivity() == null) {
            return;
        }
        if (getCurrentActivity().getClass() == MainActivity.class) {
            LoginHelper loginHelper = ((MainActivity) getCurrentActivity()).getLoginHelper();
            LoginUtil.onClickFacebookLogin(getCurrentActivity(), loginHelper);
        }
    }

    @ReactMethod
    public void onClickNaverLogin(Integer view) {
        if (getCurrentActivity() == null) {
            return;
        }
        if (getCurrentActivity().getClass() == MainActivity.class) {
            LoginHelper loginHelper = ((MainActivity) getCurrentActivity()).getLoginHelper();
            LoginUtil.onClickNaverLogin(getCurrentActivity(), loginHelper);
        }
    }

    /**
     * Opens the login page through LoginUtil; unlike the social buttons this needs no LoginHelper
     * and works from any activity.
     */
    @ReactMethod
    public void onClickLogin(Integer view) {
        Log.d("TEST_LOGIN", "LoginModule onClickLogin");
        if (getCurrentActivity() == null) {
            return;
        }
        LoginUtil.onClickLogin(getCurrentActivity());
    }

    /**
     * Clears stored user and tokens via LoginUtil.logout, which also notifies JavaScript and posts
     * a LogoutEvent.
     */
    @ReactMethod
    public void logout() {
        Log.d("TEST_LOGIN", "LoginModule logout");
        LoginUtil.logout(getCurrentActivity());
    }

    /**
     * For input {"jwt_access":"abc"}, "abc" becomes the stored access token; malformed JSON or a
     * missing key throws JSONException, which is swallowed and leaves the stored token unchanged.
     */
    @ReactMethod
    public void syncJwtAccessTokenRNtoNative(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String jwt_access = jsonObject.getString("jwt_access");
            JwtStorage.getInstance().setJwtAccess(jwt_access);
        } catch (JSONException e) {
        }
    }

    /**
     * The provider string is passed unchanged to the MainActivity LoginHelper; nothing happens
     * from other activities.
     */
    @ReactMethod
    public void refreshAccessToken(String socialProvider) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            return;
        }

        if (currentActivity.getClass() == MainActivity.class) {
            LoginHelper loginHelper = ((MainActivity) getCurrentActivity()).getLoginHelper();
            loginHelper.refreshAccessToken(socialProvider);
        }
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.LoginManager.
        return "LoginManager";
    }

}
