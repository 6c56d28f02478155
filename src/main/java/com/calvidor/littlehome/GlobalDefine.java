package com.calvidor.littlehome;

/**
 * Server addresses. URL_BASE ends with '/' and may be changed at run time (setUrlBase command).
 */
public class GlobalDefine {

    public static String URL_BASE = "http://127.0.0.1:8000/";

    /**
     * Callers append to it ("/maybe_create"); it is built from URL_BASE each time it is turned
     * into a string, so it follows a changed URL_BASE.
     */
    public static final Object URL_ANDROID_DEVICES = new Object() {
        @Override
        public String toString() {
            return URL_BASE + "push_notification/rest_api/android_devices";
        }
    };
}
