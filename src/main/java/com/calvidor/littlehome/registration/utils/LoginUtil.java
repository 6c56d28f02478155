/*
 * Static helpers that carry login state between native storage and the React Native JavaScript
 * side. onLoginComplete parses a login response into App's user and JwtStorage; logout clears
 * both, sends the emptied state to JavaScript and posts a LogoutEvent. The send methods build
 * WritableMaps and pass them to emit, which locates the current React context and fires a device
 * event. While that context is null, emit retries on a timer. tryEmitCount is one counter shared
 * by every emit call.
 */
package com.calvidor.littlehome.registration.utils;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.calvidor.littlehome.App;
import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.analytics.mixpanel.MixpanelManager;
import com.calvidor.littlehome.ann_user.model.User;
import com.calvidor.littlehome.auth.JwtStorage;
import com.calvidor.littlehome.main.MainActivity;
import com.calvidor.littlehome.registration.LoginBus;
import com.calvidor.littlehome.registration.LoginHelper;
import com.calvidor.littlehome.registration.LogoutEvent;
import com.calvidor.littlehome.rnpage.utils.RNPageNavigateUtil;
import com.calvidor.littlehome.util.cookie.CookieUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {

    /**
     * With the 2000 ms delay below, retries span roughly 20 seconds at most.
     */
    private static int MAX_TRY_COUNT = 10;
    /**
     * Shared by all event names; a success for any event resets it to zero.
     */
    private static int tryEmitCount = 0;
    private static FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    public static void onLoginComplete(String jsonString, Activity mActivity) {
        try {
            // The user value is read as text, then both parsed into User and stored raw in App.
            JSONObject jsonObject = new JSONObject(jsonString);
            String userJsonString = jsonObject.getString("user");
            User user = new Gson().fromJson(userJsonString, User.class);

            App.getInstance().setUser(userJsonString);

            // New users are aliased and returning users identified, both by id as a string, e.g.
            // id 42 becomes "42".
            if (user.is_new) {
                MixpanelManager.getInstance().alias(String.valueOf(user.id));

            } else {
                MixpanelManager.getInstance().identify(String.valueOf(user.id));
            }
            // Both tokens are read before either is written, so a missing jwt_refresh leaves
            // JwtStorage untouched while App already holds the new user.
            String jwt_access = jsonObject.getString("jwt_access");
            String jwt_refresh = jsonObject.getString("jwt_refresh");
            JwtStorage.getInstance().setJwtAccess(jwt_access);
            JwtStorage.getInstance().setJwtRefresh(jwt_refresh);

        } catch (JSONException e) {
            // Parse failures are only printed; callers get no signal.
            e.printStackTrace();
        }
    }

    public static void onClickKakaoLogin(Activity mActivity, final LoginHelper loginHelper) {
        // The provider login starts on the UI thread; loginHelper is read inside the runnable, so
        // it must be non-null.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginHelper.kakaoLogin.loginWithKakaoTalk();
            }
        });

    }

    public static void onClickFacebookLogin(Activity mActivity, final LoginHelper loginHelper) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginHelper.facebookLogin.onClickLogin();
            }
        });
    }

    public static void onClickNaverLogin(Activity mActivity, final LoginHelper loginHelper) {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginHelper.naverLogin.onClickNaverLogin();
            }
        });
    }

    /**
     * Storage is cleared before sendSyncAuthEvent, so JavaScript receives the emptied user and
     * token values rather than the old ones.
     */
    public static void logout(Activity mActivity) {

        App.getInstance().clearUser();
        App.getInstance().setIsAbleToSendRegistration(true);
        JwtStorage.getInstance().cleanJwt();

        sendSyncAuthEvent(mActivity);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bus post runs on the UI thread, after the sync event has been handed to
                // emit.
                LoginBus.getInstance().post(new LogoutEvent());
            }
        });
    }

    /**
     * Sends a snapshot of the user, the cookies for URL_BASE and both JWTs as SyncAuthEvent.
     */
    public static void sendSyncAuthEvent(Activity mActivity) {
        WritableMap ret = Arguments.createMap();
        ret.putString("user", App.getInstance().getUserString());
        ret.putString("cookieString", CookieUtil.getCookieString(GlobalDefine.URL_BASE));
        ret.putString("csrfToken", CookieUtil.getCookie(GlobalDefine.URL_BASE, "csrftoken"));
        ret.putString("sessionId", CookieUtil.getCookie(GlobalDefine.URL_BASE, "sessionid"));

        //jwt-token
        String jwt_access = JwtStorage.getInstance().getJwtAccess();
        String jwt_refresh = JwtStorage.getInstance().getJwtRefresh();
        ret.putString("jwt_access", jwt_access);
        ret.putString("jwt_refresh", jwt_refresh);

        emit(mActivity, "SyncAuthEvent", ret);
    }

    /**
     * The provider payload is forwarded unparsed under the key jsonString.
     */
    public static void sendDoSocialAuthEvent(Activity mActivity, String jsonString) {
        Log.i("TEST_LOGIN", "ReactNativeDoSocialAuthEvent" + jsonString);
        WritableMap ret = Arguments.createMap();
        ret.putString("jsonString", jsonString);
        emit(mActivity, "DoSocialAuthEvent", ret);
    }

    /**
     * Same shape as the success event, under a separate name so JavaScript can tell failure from
     * success.
     */
    public static void sendFailSocialAuthEvent(Activity mActivity, String jsonString) {
        Log.i("TEST_LOGIN", "ReactNativeFailSocialAuthEvent" + jsonString);
        WritableMap ret = Arguments.createMap();
        ret.putString("jsonString", jsonString);
        emit(mActivity, "FailSocialAuthEvent", ret);
    }


    /**
     * Serialises a map with path and routeName both set to "/login_registration/" and passes the
     * JSON to RNPageNavigateUtil to open that page.
     */
    public static void onClickLogin(Activity mActivity) {
        Gson gson = new Gson();
        Map map = new HashMap();
        map.put("path", "/login_registration/");
        map.put("routeName", "/login_registration/");
        String jsonString = gson.toJson(map);
        RNPageNavigateUtil.navigateToRNPage(jsonString, mActivity);
    }

    /**
     * Like sendSyncAuthEvent without cookies, emitted as RefreshJwtTokenEvent.
     */
    public static void sendJwtTokenEvent(Activity mActivity) {
        WritableMap ret = Arguments.createMap();
        ret.putString("user", App.getInstance().getUserString());

        String jwt_access = JwtStorage.getInstance().getJwtAccess();
        String jwt_refresh = JwtStorage.getInstance().getJwtRefresh();
        ret.putString("jwt_access", jwt_access);
        ret.putString("jwt_refresh", jwt_refresh);

        emit(mActivity, "RefreshJwtTokenEvent", ret);
    }

    public static void emit(Activity mActivity, String eventName, WritableMap ret) {
        // A null activity is logged to Crashlytics and the event is dropped without retry.
        if (mActivity == null) {
            crashlytics.log("LoginUtil emit null. eventName: " + eventName);
            return;
        }

        try {
            // MainActivity supplies its own manager. Any other activity falls back to the
            // application's ReactNativeHost, so the application must implement ReactApplication,
            // since a ClassCastException is not caught.
            ReactInstanceManager _reactInstanceManager = mActivity.getClass() == MainActivity.class
                    ? ((MainActivity) mActivity)._getReactInstanceManager()
                    : ((ReactApplication) (mActivity.getApplication())).getReactNativeHost().getReactInstanceManager();

            // Before JavaScript has loaded, getCurrentReactContext returns null, and the resulting
            // NullPointerException drives the retry below.
            _reactInstanceManager
                    .getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, ret);

            Log.d("DEBUG_EMIT", "success " + tryEmitCount + " " + eventName);
            // Reset on success so later events start with a full retry budget.
            tryEmitCount = 0;

        } catch (NullPointerException e) {
            e.printStackTrace();

            // React context not ready yet; retry later
            if (tryEmitCount < MAX_TRY_COUNT) {
                // Each failure schedules one attempt 2000 ms later on a new Timer thread. The
                // count rises before each retry, so the initial call plus 10 retries run; when the
                // tenth retry fails, 10 is not below 10 and retrying stops.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        tryEmitCount += 1;
                        // The retry reuses the same map and runs on the Timer thread, not the UI
                        // thread.
                        emit(mActivity, eventName, ret);
                        Log.d("DEBUG_EMIT", "try " + tryEmitCount + " " + eventName);
                        // Cancelling stops this Timer's thread, as it holds only this one task.
                        timer.cancel();
                    }
                }, 2000);
            }
        }
    }

}
