// Stand-in for RxImagePicker (com.qingmei2.rximagepicker): one picked image, its Uri and string extras.
package com.qingmei2.rximagepicker.entity;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a picked image's Uri with string extras; a key that is absent gives the caller's default.
 */
public class Result {
    public static final String EXTRA_OPTIONAL_MIME_TYPE = "EXTRA_OPTIONAL_MIME_TYPE";

    private final Uri uri;
    private final Map<String, String> extras = new HashMap<>();

    public Result(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public Result putStringExtra(String key, String value) {
        extras.put(key, value);
        return this;
    }

    public String getStringExtra(String key, String defaultValue) {
        String value = extras.get(key);
        return value != null ? value : defaultValue;
    }
}
