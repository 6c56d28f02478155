/*
 * Page JavaScript calls these @JavascriptInterface methods to trigger native actions: dialer, map
 * and navigation intents, toasts, title changes, WebView refreshes, user data, progress hiding and
 * event logging. Six methods take a JSON string and parse it with org.json; a malformed string or
 * a missing required key throws JSONException, which is caught and the call is silently dropped.
 * Bridge calls arrive on a WebView background thread, so view work is posted with runOnUiThread.
 * Replies to the page and host go through the JavascriptReverseInterface given to the constructor.
 */
package com.calvidor.littlehome.jinterface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calvidor.littlehome.App;
import com.calvidor.littlehome.R;
import com.calvidor.littlehome.jrinterface.JavascriptReverseInterface;
import com.calvidor.littlehome.push_notification.MyFirebaseInstanceIDService;
import com.calvidor.littlehome.registration.LoginBus;
import com.calvidor.littlehome.utils.BaseUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebappInterface {

    public static final String HANDLER_NAME = "Base";
    private String ENCODING = "UTF-8";
    private JavascriptReverseInterface mJavascriptReverseInterface;
    private Activity mActivity;

    public BaseWebappInterface(JavascriptReverseInterface jr) {
        mJavascriptReverseInterface = jr;
        // The activity is captured once here, so later changes to the reverse interface's attached
        // activity are not seen by this object.
        mActivity = jr.getAttachedActivity();
        LoginBus.getInstance().register(this);
    }

    /**
     * Reads the push registration id and device model id from the MyFirebaseInstanceIDService
     * singleton and passes both back through nativeToJS_setDeviceInfo, on the calling bridge
     * thread rather than the UI thread.
     */
    @JavascriptInterface
    public void requestDeviceInfo_j2n() {
        String deviceToken = MyFirebaseInstanceIDService.getInstance().getRegistrationId();
        int deviceModelId = MyFirebaseInstanceIDService.getInstance().getDeviceModelId();
        mJavascriptReverseInterface.nativeToJS_setDeviceInfo(deviceToken, deviceModelId);
    }

    /**
     * Builds views, so callers must already be on the UI thread; the dialog has only an OK button
     * with no listener, which just dismisses it.
     */
    private void alert(String msg) {
        new AlertDialog.Builder(mActivity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.app_name)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    @JavascriptInterface
    public void setTitle(final String param) {
        // Expects JSON such as {"title":"Inbox"}; parsing runs on the bridge thread and only the
        // setTitle call is posted to the UI thread.
        try {
            final String title = new JSONObject(param).getString("title");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mJavascriptReverseInterface.setTitle(title);
                }
            });
        } catch (JSONException exception) {
        }
    }

    @JavascriptInterface
    public void refreshWebview() {
        // WebView methods must run on the UI thread, hence the post instead of a direct call.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mJavascriptReverseInterface.refreshWebview();
            }
        });
    }

    @JavascriptInterface
    public void onClickPhonenumber(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            // For {"phonenumber":" 123 "} the URI becomes tel:123; ACTION_DIAL only opens the
            // dialer prefilled and does not place the call.
            String phonenumber = "tel:" + jsonObject.getString("phonenumber").trim();
            Intent callintent = new Intent(Intent.ACTION_DIAL);
            callintent.setData(Uri.parse(phonenumber));
            mActivity.startActivity(callintent);
        } catch (JSONException e) {
        }
    }

    @JavascriptInterface
    public void onClickMap(String param) {
        try {
            JSONObject jsonObj = new JSONObject(param);
            // Coordinates stay 0,0 unless both latitude and longitude are present; one of them
            // alone is ignored.
            Double latitude = 0d;
            Double longitude = 0d;
            if (jsonObj.has("latitude") && jsonObj.has("longitude")) {
                latitude = jsonObj.getDouble("latitude");
                longitude = jsonObj.getDouble("longitude");
            }
            String part2 = latitude + "," + longitude;
            // Each later optional key overwrites part2, so myStreetAddress beats label, which
            // beats zoom. With latitude 1.5 and longitude 2 the results are geo:1.5,2.0, then
            // geo:0,0?q=1.5,2.0&z=10 with zoom 10, geo:0,0?q=1.5,2.0(Home) with label Home, and
            // geo:1.5,2.0?q=Main%20St with that address; only the address is URI-encoded.
            if (jsonObj.has("zoom")) {
                int zoom = jsonObj.getInt("zoom");
                part2 = "0,0?q=" + latitude + "," + longitude + "&z=" + zoom;
            }
            if (jsonObj.has("label")) {
                String label = jsonObj.getString("label");
                part2 = "0,0?q=" + latitude + "," + longitude + "(" + label + ")";
            }
            if (jsonObj.has("myStreetAddress")) {
                String myStreetAddress = jsonObj.getString("myStreetAddress");
                part2 = latitude + "," + longitude + "?q=" + Uri.encode(myStreetAddress);
            }
            String map = "geo:" + part2;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
            i.setData(Uri.parse(map));
            mActivity.startActivity(i);
        } catch (JSONException e) {
        }


    }

    @JavascriptInterface
    public void onClickNavigation(String param) {
        try {
            JSONObject jsonObj = new JSONObject(param);
            // Locale.US makes %f write a dot as the decimal separator, with six decimals, so 1.5
            // becomes 1.500000. All four keys are required; if any is missing nothing opens.
            String uri = String.format(Locale.US, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", jsonObj.getDouble("startLatitude"), jsonObj.getDouble("startLongitude"), jsonObj.getDouble("destinationLatitude"), jsonObj.getDouble("destinationLongitude"));
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            i.setData(Uri.parse(uri));
            mActivity.startActivity(i);
        } catch (JSONException e) {
        }
    }

    @JavascriptInterface
    public void showToast(String param) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            final String message = jsonObject.getString("message");
            // Any duration_type other than exactly DURATION_TYPE_SHORT, including a misspelling,
            // gives LENGTH_LONG; an absent key gives LENGTH_SHORT.
            String duration = jsonObject.optString("duration_type", "DURATION_TYPE_SHORT");
            final int type = !duration.equals("DURATION_TYPE_SHORT") ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, message, type).show();
                }
            });

        } catch (JSONException e) {
        }
    }

    @JavascriptInterface
    public void setCurrentUser(String jsonData) {
        // The raw JSON string goes to App.setUser without being parsed here.
        Log.i("TEST", "setCurrentUser" + jsonData);
        App.getInstance().setUser(jsonData);
    }

    @JavascriptInterface
    public void hideProgress() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Looks up R.id.progress in the attached activity's layout; if that layout has no
                // such view, the call does nothing.
                ProgressBar spinner = (ProgressBar) mActivity.findViewById(R.id.progress);
                if (spinner != null) {
                    spinner.setVisibility(View.GONE);
                }
            }
        });
    }

    @JavascriptInterface
    public void logEvent(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Both key and properties are required, and properties is read and forwarded as a
            // string, not as a nested object.
            String key = jsonObject.getString("key");
            String properties = jsonObject.getString("properties");
            BaseUtil.logEvent(key, properties, mActivity);
        } catch (JSONException e) {
        }
    }

}
