/*
 * Adds page lifecycle handling to BaseWebviewClient. Page start and finish are forwarded to a
 * WebviewClientInterface and the time between them is logged. On each finished page, cookies are
 * persisted and any session cookie for the base URL is copied into CookieUtil. The interface's
 * attached activity is the one BaseWebviewClient uses for intents and events.
 */
package com.calvidor.littlehome.helper;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.google.common.base.Strings;
import com.calvidor.littlehome.GlobalDefine;
import com.calvidor.littlehome.iinterface.WebviewClientInterface;
import com.calvidor.littlehome.util.cookie.CookieUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyWebViewClient extends BaseWebviewClient {

    public String startTimeStr;
    public String endTimeStr;

    /**
     * The format keeps only whole seconds, so the logged load time is a multiple of 1000 ms. For
     * example, a start at 10:00:01.900 and an end at 10:00:02.100 log 1000.
     */
    SimpleDateFormat mDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss");

    protected WebviewClientInterface mWebviewClientInterface;

    public MyWebViewClient(WebviewClientInterface webviewClientInterface) {
        super(webviewClientInterface.getAttachedActivity());
        this.mWebviewClientInterface = webviewClientInterface;
        // Initialised here so startTimeStr is non-null even if onPageFinished arrives before any
        // onPageStarted.
        this.startTimeStr = mDateFormat.format(new Date());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i("shouldOverrideUrlLoading", "MyWebViewClient");
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Cookies are flushed and backed up before the interface callback runs.
        flushCookies();

        mWebviewClientInterface.onWebviewPageFinished(view, url);

        Log.i("PAGE FINISHED", "url:" + url + ", " + view.getUrl());

        this.endTimeStr = mDateFormat.format(new Date());
        try {
            long endTime = mDateFormat.parse(this.endTimeStr).getTime();
            long startTime = mDateFormat.parse(this.startTimeStr).getTime();
            Log.d("TIME CHECK", "loaded time ms : " + (endTime - startTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mWebviewClientInterface.getAttachedActivity() != null) {
            Log.i("LoadingTest", "start:" + url + " Activity: " + String.valueOf(mWebviewClientInterface.getAttachedActivity().getClass()));
        }
        else {
            Log.i("LoadingTest", "start:" + url);
        }

        // Resetting the start time on each page start makes the finish log measure only the most
        // recent load.
        this.startTimeStr = mDateFormat.format(new Date());

        mWebviewClientInterface.onWebviewPageStarted(view, url, favicon);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.loadUrl("");
    }

    /**
     * Pushes in-memory cookies to storage, using flush() on Lollipop and later and
     * CookieSyncManager.sync() before that. Then, if the cookie string for URL_BASE contains
     * "session" in any letter case, the whole string is stored in CookieUtil. A null or empty
     * cookie string is skipped.
     */
    public void flushCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }

        // SESSION 쿠키가 있을 경우 백업해 놓음.
        String cookieString = CookieManager.getInstance().getCookie(GlobalDefine.URL_BASE);

        if (Strings.isNullOrEmpty(cookieString) == false && cookieString.toLowerCase().contains("session")) {
            CookieUtil.getInstance().setCookieString(cookieString);
            Log.d("cookie", "session cookie saved");
        }
    }
}
