package com.calvidor.littlehome.util.cookie;

import android.webkit.CookieManager;

/**
 * Reads the WebView cookies of a URL and keeps a backup of the session cookie string.
 */
public class CookieUtil {

    private static CookieUtil mInstance;

    private String cookieString;

    private CookieUtil() {
    }

    public static CookieUtil getInstance() {
        if (mInstance == null) {
            mInstance = new CookieUtil();
        }
        return mInstance;
    }

    /**
     * The cookies of the URL as "name=value; name2=value2", or null when it has none.
     */
    public static String getCookieString(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    /**
     * The value of the named cookie of the URL, or null when it is not set.
     */
    public static String getCookie(String url, String name) {
        String cookies = getCookieString(url);
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair[0].equals(name)) {
                return pair.length > 1 ? pair[1] : "";
            }
        }
        return null;
    }

    public void setCookieString(String cookieString) {
        this.cookieString = cookieString;
    }

    public String getCookieString() {
        return cookieString;
    }
}
