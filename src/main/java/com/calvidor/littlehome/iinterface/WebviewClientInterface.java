/*
 * Lets an implementer supply its Activity and WebView and receive page-started and page-finished
 * callbacks carrying the WebView and URL.
 */
package com.calvidor.littlehome.iinterface;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebviewClientInterface {
    Activity getAttachedActivity();

    WebView getWebView();

    void onWebviewPageStarted(WebView view, String url, Bitmap favicon);

    void onWebviewPageFinished(WebView view, String url);
}
