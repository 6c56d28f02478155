/*
 * Configures a WebView for the app in one pass: initialize turns on JavaScript, caching, an
 * extended user agent, hardware acceleration, high render priority, UTF-8 text encoding, cookies
 * and mixed content, geolocation and DOM/database storage. Most steps write to the view's
 * WebSettings. The cookie step changes the process-wide CookieManager, and the acceleration steps
 * touch the activity window and the view's layer type.
 */
package com.calvidor.littlehome.helper;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calvidor.littlehome.R;

public class WebViewHelper {

    public static void initialize(Activity activity, WebView webView) {
        enableJavascript(webView);
        enableCache(webView);
        setUserAgentString(activity, webView);
        // The window is flagged as hardware accelerated before enableAccerelation runs, so the
        // hardware layer requested on KitKat and newer has an accelerated window to draw into.
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        enableAccerelation(webView);
        maybeEnableRemoteDebugging(webView);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        setDefaultEncoding(webView, "utf-8");
        enableMixedContentAndThirdPartyCookies(webView);
        enableGeolocation(webView);
        setDomStorageEnabled(webView);
    }

    public static void enableJavascript(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public static void enableCache(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * Reads the current user agent and appends a space plus "prefix/versionCode/suffix" built from
     * string resources, e.g. default agent + " P/12/S". Because it appends to whatever is already
     * set, calling it twice on one view adds the suffix twice.
     */
    public static void setUserAgentString(Activity activity, WebView webView) {
        String suffix = String.format("%s/%s/%s",
                activity.getString(R.string.user_agent_prefix),
                activity.getString(R.string.android_app_version_code),
                activity.getString(R.string.user_agent_suffix));

        webView.getSettings().setUserAgentString(
                                                    webView.getSettings().getUserAgentString() + " " + suffix
        );
    }

    /**
     * API 19 (KitKat) and newer get a hardware layer; older versions render into a software layer.
     */
    private static void enableAccerelation(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private static void setDefaultEncoding(WebView webView, String encoding) {
        webView.getSettings().setDefaultTextEncodingName(encoding);
    }

    private static void maybeEnableRemoteDebugging(WebView webView) {
    }

    public static void enableGeolocation(WebView webView) {
        webView.getSettings().setGeolocationEnabled(true);
    }

    private static void enableMixedContentAndThirdPartyCookies(WebView webView) {
        // CookieManager is a process-wide singleton, so accepting cookies here affects every
        // WebView in the app, not only this one.
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        // Mixed-content mode and per-view third-party cookies exist only from API 21 (Lollipop).
        // On older versions only the global cookie switch is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            manager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    private static void setDomStorageEnabled(WebView webView) {
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // Before API 19 an explicit database path is given, built from the package name. For
        // example, "com.example" gives "/data/data/com.example/databases/".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
        }
    }

}
