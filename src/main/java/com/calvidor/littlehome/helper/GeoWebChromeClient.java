package com.calvidor.littlehome.helper;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * Lets the web screens use the device location: the page's geolocation prompt is granted.
 */
public class GeoWebChromeClient extends WebChromeClient {

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
    }
}
