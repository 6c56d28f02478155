/*
 * Hands a deep-link JSON string to React Native as a "NavigateEvent" and also stores it in shared
 * preferences under ANDROID_DEEPLINK_KEY. When no React context exists yet, the emit throws
 * NullPointerException and the catch block writes only the preference, so the string is kept
 * either way. A string that is not a JSON object is neither emitted nor stored.
 */
package com.calvidor.littlehome.rnpage.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONException;
import org.json.JSONObject;

public class RNPageNavigateUtil {

    public static void navigateToRNPage(final String jsonString, Activity activity) {
        try {
            // Parsing gates everything below: invalid JSON throws JSONException before anything is
            // emitted or written.
            JSONObject jsonObject = new JSONObject(jsonString);

            WritableMap map = Arguments.createMap();
            map.putString("jsonString", jsonString);

            try {
                ReactContext reactContext = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
                SharedPreferences pref = activity.getSharedPreferences("com.calvidor.littlehome", Context.MODE_PRIVATE);

                Log.d("DEEP_LINK_TEST", "13-B" + jsonString);

                // getCurrentReactContext can return null before React Native has started. This
                // call then throws NullPointerException, and the preference write below is
                // skipped, which is why the catch block repeats it.
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("NavigateEvent", map);

                SharedPreferences.Editor editor = pref.edit();
                editor.putString("ANDROID_DEEPLINK_KEY", jsonString);
                // commit writes synchronously, so the value is on disk before this method returns.
                editor.commit();
            } catch (NullPointerException e) {
                SharedPreferences pref = activity.getSharedPreferences("com.calvidor.littlehome", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = pref.edit();
                editor.putString("ANDROID_DEEPLINK_KEY", jsonString);
                editor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
