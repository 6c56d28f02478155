/*
 * Pull-to-refresh layout that decides whether the refresh gesture may start from the scroll
 * position of an attached WebView. Refresh starts only when that WebView is at the top.
 */
package com.calvidor.littlehome.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calvidor.littlehome.jrinterface.JavascriptReverseInterface;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private JavascriptReverseInterface mJavascriptReverseInterface;
    private WebView     mWebview;
    private long        mLastScrollPosCalculateTime = 0;
    boolean             once = false;

    protected Activity mActivity;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity)context;
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (Activity)context;
    }

    /**
     * Returning true means the content can still scroll up, which blocks the refresh. That happens
     * when no WebView is set, within 100 ms after mLastScrollPosCalculateTime, or when scrollY is
     * above 0.
     */
    @Override
    public boolean canChildScrollUp() {
        if(mWebview == null)
            return true;

        long currentMil = System.currentTimeMillis();
        if(currentMil < mLastScrollPosCalculateTime + 100) {
            return true;
        }

        int pos = mWebview.getScrollY();
        Log.i("ScrollTest", "scrollY2: " + pos);
        if(pos == 0) {
            return false;
        } else {
            return true;
        }
    }

    public void setView(WebView webView) {
        mWebview = webView;
    }

    public void setJavascriptReverseInterface(JavascriptReverseInterface jRI) {
        mJavascriptReverseInterface = jRI;
    }
}
