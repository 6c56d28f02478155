/*
 * Exposes Firebase logging to JavaScript in a WebView: each annotated method can be called from
 * page script and forwards to the shared FirebaseAnalyticsHelper.
 */
package com.calvidor.littlehome.analytics.firebase;

import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAnalyticsWebInterface {

    public static final String TAG = "FirebaseAnalyticsWebInterface";

    private void LOGD(String msg) {
    }

    @JavascriptInterface
    public void logEvent(String eventName, String params) {
        LOGD("logEvent:" + eventName);

        try {
            // params must be JSON object text; if parsing fails only a warning is logged and no
            // event is sent.
            JSONObject jsonObject = new JSONObject(params);
            FirebaseAnalyticsHelper.getInstance().logEvent(eventName, jsonObject);
        } catch (JSONException e) {
            Log.w(TAG, "Failed to parse JSON, returning empty Bundle.", e);
        }
    }

    @JavascriptInterface
    public void setUserProperty(String key, String value) {
        FirebaseAnalyticsHelper.getInstance().setUserProperty(key, value);
    }
}
