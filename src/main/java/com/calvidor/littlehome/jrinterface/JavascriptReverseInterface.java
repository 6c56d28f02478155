/*
 * Callbacks the JavaScript bridge uses to reach its host: refresh, title, device info and the
 * activity.
 */
package com.calvidor.littlehome.jrinterface;

import android.app.Activity;

public interface JavascriptReverseInterface {
    void refreshWebview();
    void setTitle(String title);
    void nativeToJS_setDeviceInfo(String deviceToken, int modelId);
    Activity getAttachedActivity();
}
