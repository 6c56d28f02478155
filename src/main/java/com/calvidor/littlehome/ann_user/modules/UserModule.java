/*
 * Native React Native module, named "UserManager" on the JavaScript side, that exposes the app's
 * current user. getUser serializes the user held by App to JSON and emits it as a device event
 * named by the caller, while setUser and setIsExistUserInfo write JSON back through App.setUser.
 * An activity-result listener settles a pending promise for one fixed request code.
 */
package com.calvidor.littlehome.ann_user.modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.calvidor.littlehome.App;
import com.calvidor.littlehome.ann_user.model.User;
import com.calvidor.littlehome.ann_user.utils.UserInfoStorage;

public class UserModule extends ReactContextBaseJavaModule {

    private static final int USER_REQUEST = 20170103;

    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
    private static final String E_USER_CANCELED = "E_USER_CANCELED";
    private static final String E_FAILED_TO_USER = "E_FAILED_TO_USER";
    private static final String E_USER_DATA_EMPTY = "E_USER_DATA_EMPTY";

    /**
     * Pending promise for the user request; cleared after each matching result so it is settled at
     * most once.
     */
    private Promise mPromise;

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Results for other request codes, or arriving with no pending promise, are ignored. A
            // canceled result rejects; an OK result resolves with the returned URI text, or
            // rejects if there is no URI; any other code settles nothing. The promise is cleared
            // in every case.
            if (requestCode == USER_REQUEST && mPromise != null) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    mPromise.reject(E_USER_CANCELED, "react review meta was cancelled");
                } else {
                    if (resultCode == Activity.RESULT_OK) {
                        final Uri uri = data.getData();
                        if (uri == null) {
                            mPromise.reject(E_USER_DATA_EMPTY, "no review data found");
                        } else {
                            mPromise.resolve(uri.toString());
                        }
                    }
                }
                mPromise = null;
            }
        }
    };


    public UserModule (ReactApplicationContext reactContext){
        super(reactContext);
        // The listener is attached at construction, before any of the module's methods can be
        // called.
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @ReactMethod
    public void getUser(final String EventName) {

        User user = App.getInstance().getUser();
        WritableMap sendUser = Arguments.createMap();
        // JavaScript receives the user as a JSON string under the key jsonString, not as a map of
        // fields.
        String jsonUser = new Gson().toJson(user);
        sendUser.putString("jsonString", jsonUser);
        this.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(EventName, sendUser);
    }

    @ReactMethod
    public void setUser(final String jsonUser) {
        App.getInstance().setUser(jsonUser);
    }

    @ReactMethod
    public void setIsExistUserInfo() {

        // Updates the user by round-tripping it through JSON, so the changed flag reaches App the
        // same way setUser's input does.
        User user = App.getInstance().getUser();
        user.setIsExistUserInfo();
        String userJsonString = new Gson().toJson(user);
        App.getInstance().setUser(userJsonString);
    }

    @ReactMethod
    public void handleClickSaveUserInfoLater() {
        UserInfoStorage.getInstance().setAskUserInfoTime();
    }

    @Override
    public String getName() {
        return "UserManager";
    }
}
