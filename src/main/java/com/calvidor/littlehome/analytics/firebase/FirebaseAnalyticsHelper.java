/*
 * Sends analytics events and user properties to Firebase Analytics through one instance created
 * when the class loads. Callers pass event parameters as a JSONObject, which is flattened into a
 * Bundle before logging; user properties go straight through.
 */
package com.calvidor.littlehome.analytics.firebase;

import android.os.Bundle;
import android.util.Log;

import com.calvidor.littlehome.MainApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAnalyticsHelper {

    private static final String TAG = "FirebaseAnalyticsHelper";
    /**
     * Built when the class loads, so MainApplication must already hold a context by the first use
     * of this class.
     */
    private static FirebaseAnalyticsHelper firebaseAnalyticsHelper = new FirebaseAnalyticsHelper();
    private FirebaseAnalytics mFirebaseAnalytics;

    public static FirebaseAnalyticsHelper getInstance() {
        return firebaseAnalyticsHelper;
    }

    private FirebaseAnalyticsHelper() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainApplication.getContext());
    }

    public void logEvent(String eventName, JSONObject jsonObject) {
        // The JSON is converted first, so unsupported value types are already dropped when
        // Firebase receives the event.
        mFirebaseAnalytics.logEvent(eventName, bundleFromJson(jsonObject));
    }

    public void setUserProperty(String key, String value) {
        mFirebaseAnalytics.setUserProperty(key, value);
    }

    /**
     * Copies only String, Integer and Double values into typed Bundle entries; anything else, such
     * as a boolean or nested object, is skipped with a warning rather than failing the event. For
     * {"screen":"home","count":2,"flag":true} the Bundle holds screen and count only. If reading a
     * key throws, the result is null instead of a partial bundle.
     */
    private Bundle bundleFromJson(JSONObject jsonObject) {
        try {
            Iterator<String> iter = jsonObject.keys();
            Bundle bundle = new Bundle();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = jsonObject.get(key);
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else {
                    Log.w(TAG, "Value for key " + key + " not one of [String, Integer, Double]");
                }
            }
            return bundle;
        } catch (JSONException e) {
            return null;
        }
    }
}
