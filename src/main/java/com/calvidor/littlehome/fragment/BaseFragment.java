/*
 * Runs a WebView screen and links it to native code. Subclasses pass their inflated root to
 * onCreateView(View), which wires the WebView with JavaScript objects, a client that calls back
 * into onWebviewPageStarted/Finished, and a keyboard-height listener. Page-finish handling shows a
 * bundled error page when no real URL is loaded, and copies the stored JWT into the page's
 * localStorage. Native-to-JS calls are sent as javascript: URLs on the UI thread, and some wait on
 * isWebviewLoaded and webviewPageFinished. Lifecycle callbacks go to a LoginHelper, and one
 * pending Runnable links requestPermissionsAndRun to onRequestPermissionsResult.
 */
package com.calvidor.littlehome.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.R;
import com.calvidor.littlehome.analytics.firebase.FirebaseAnalyticsWebInterface;
import com.calvidor.littlehome.analytics.mixpanel.MixpanelManager;
import com.calvidor.littlehome.auth.JwtStorage;
import com.calvidor.littlehome.deep_link.branch_io.BranchIoManager;
import com.calvidor.littlehome.deep_link.branch_io.BranchLinkProperty;
import com.calvidor.littlehome.helper.GeoWebChromeClient;
import com.calvidor.littlehome.helper.MyWebViewClient;
import com.calvidor.littlehome.helper.WebViewHelper;
import com.calvidor.littlehome.iinterface.WebviewClientInterface;
import com.calvidor.littlehome.jrinterface.JavascriptReverseInterface;
import com.calvidor.littlehome.registration.LoginBus;
import com.calvidor.littlehome.registration.LoginHelper;
import com.calvidor.littlehome.review.jinterface.ReviewNaverBlogPostNavigateWebappInterface;
import com.calvidor.littlehome.view.CustomSwipeRefreshLayout;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment implements JavascriptReverseInterface, WebviewClientInterface, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Null until onCreateView(View) runs, and most methods below dereference it without a check,
     * so that call must come first.
     */
    protected WebView mWebView;
    protected String mUrl;
    /**
     * View id that onCreateView(View) looks up; a subclass must change it before that call for the
     * change to take effect.
     */
    protected int mWebviewId = R.id.webview;
    private ProgressBar mProgressBar;
    private CustomSwipeRefreshLayout mSwipeLayout;

    /**
     * Set false on each page start and true only after a finished page passes isWebviewLoaded;
     * pushEvent_n2j waits on it.
     */
    private boolean webviewPageFinished = false;
    protected LoginHelper mLoginHelper;
    /**
     * Written by the global layout listener from requestDetectKeyboardOpen and read through
     * getKeyboardOpen.
     */
    private boolean keyboardOpen = false;
    JSONObject mUser;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    boolean mIsFirstTab = false;

    /**
     * When true, onWebviewPageFinished leaves the progress bar visible instead of hiding it.
     */
    boolean hideProgressAfterJsLoaded = false;

    protected MyWebViewClient webviewClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every lifecycle override below forwards to this helper, so it has to exist before any of
        // them runs.
        mLoginHelper = new LoginHelper(getActivity());
        mLoginHelper.onCreate(savedInstanceState);
        LoginBus.getInstance().register(this);


    }

    /**
     * Not a Fragment override: a subclass calls it with its inflated root, which must contain
     * R.id.progress and the view with id mWebviewId.
     */
    public void onCreateView(View rootView) {
        FragmentActivity activity = getActivity();
        mProgressBar = rootView.findViewById(R.id.progress);

        mWebView = rootView.findViewById(mWebviewId);
        // Both JavaScript objects are added before any page loads, so the first page can already
        // see them.
        mWebView.addJavascriptInterface(new FirebaseAnalyticsWebInterface(), "FirebaseAnalyticsWebInterface");
        mWebView.addJavascriptInterface(new ReviewNaverBlogPostNavigateWebappInterface(this),
                ReviewNaverBlogPostNavigateWebappInterface.HANDLER_NAME);

        WebViewHelper.initialize(activity, mWebView);
        setWebViewClient();
        mWebView.setWebChromeClient(new GeoWebChromeClient());
        // Runs last because the listener measures mWebView, which must already be looked up.
        requestDetectKeyboardOpen();

    }

    public void setWebViewClient() {
        // The client is kept in a field so getWebviewClient returns the one that is active.
        webviewClient = new MyWebViewClient(this);
        mWebView.setWebViewClient(webviewClient);
    }

    @Override
    public Activity getAttachedActivity() {
        return this.getActivity();
    }

    @Override
    public void onWebviewPageStarted(WebView view, String url, Bitmap favicon) {
        webviewPageFinished = false;
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onWebviewPageFinished(WebView view, String url) {

        // The bar is hidden before the checks below, so the error page also stops the spinner.
        if(!hideProgressAfterJsLoaded) mProgressBar.setVisibility(View.GONE);

        // When the error page itself finishes, stop here so it is not loaded again, and
        // webviewPageFinished stays false.
        if (ERROR_URL.equals(url)) {
            return;
        }

        // A finish with no real URL, for example getUrl() returning null or about:blank, sends the
        // WebView to the error page.
        if (!isWebviewLoaded()) {
            view.loadUrl(ERROR_URL);
            return;
        }

        webviewPageFinished = true;

        // The visit is counted and the token is synced only for real pages.
        MixpanelManager.getInstance().visit();
        syncJwtAccessNativeToWebView();
    }

    public void syncJwtAccessNativeToWebView() {
        String jwtAccess = JwtStorage.getInstance().getJwtAccess();
        // An empty stored token means none is held, so nothing is written to the page.
        if (!"".equals(jwtAccess)) {
            String javaScript = String.format("javascript:window.localStorage.setItem('jwt_access', '%s');", jwtAccess);
            mWebView.loadUrl(javaScript);
        }
    }


    /**
     * Returns true when WebView history handled the back press, so a caller can fall back to its
     * own back handling on false.
     */
    public boolean tryGoBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Bundled asset shown after failed loads; code compares it to getUrl() by exact string.
     */
    final String ERROR_URL = "file:///android_asset/network_error.html";

    /**
     * True only for a non-null, non-empty URL that is neither about:blank nor the error page.
     */
    public boolean isWebviewLoaded() {

        String url = mWebView.getUrl();

        if (url == null) return false;
        if (url.isEmpty()) return false;

        if (url.equals("about:blank"))
            return false;

        return !url.equals(ERROR_URL);
    }

    public boolean getWebviewPageFinished() {
        return webviewPageFinished;
    }

    /**
     * Does nothing when the WebView or mUrl is missing or mUrl is empty.
     */
    public void loadWebview() {

        if (mWebView == null) return;
        if (mUrl == null) return;
        if (mUrl.length() == 0) return;

        mWebView.loadUrl(mUrl);

    }

    @Override
    public void onResume() {
        super.onResume();
        mLoginHelper.onResume();
        // Sent on every resume, so each return to this fragment counts as a new screen view.
        gaScreenView();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        mLoginHelper.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onPause() {
        super.onPause();

        mLoginHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("test","~~~~~~~~~~~~~~~~~~~stop loading~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

        // The layout listener is removed first, then about:blank stops the running page before the
        // login helper is torn down.
        finishDetectKeyboardOpen();

        mWebView.loadUrl("about:blank");

        mLoginHelper.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        mLoginHelper.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLoginHelper.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mLoginHelper.onSaveInstanceState(outState);
    }

    @Override
    public void setTitle(String title) {
        // Returns quietly when the fragment has no activity or the activity has no support action
        // bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setTitle(title);
    }

    @Override
    public void onRefresh() {
        doRefresh();
    }

    /**
     * A real page is reloaded in place. When the error page is showing, isWebviewLoaded is false,
     * so mUrl is loaded fresh. With no mUrl the call only logs.
     */
    public void doRefresh() {
        String cacheUrl = mWebView.getUrl();

        if (isWebviewLoaded()) {
            Log.i("DEBUG", cacheUrl);
            mWebView.reload();

        } else if (mUrl != null && !mUrl.isEmpty()) {
            Log.i("DEBUG", mUrl);
            mWebView.loadUrl(mUrl);

        } else {
            Log.i("DEBUG", "url 이 없다..cannot refresh");
        }
        if (mSwipeLayout == null) return;
        // Stop the swipe refresh indicator after a fixed delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(false);
            }
        }, 3000);
    }

    @Override
    public void refreshWebview() {

        if (mUrl != null && !mUrl.isEmpty()) {
            Log.i("DEBUG", mUrl);
            mWebView.loadUrl(mUrl);
        } else {
            Toast.makeText(getActivity(), "새로 고치는 도중 에러가 발생하였습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isFirstTab() {
        return mIsFirstTab;
    }

    public void setFirstTab(boolean firstTab) {
        this.mIsFirstTab = firstTab;
    }

    /**
     * registrationId goes into the script in single quotes and deviceModelId as a bare number, so
     * ("abc", 7) yields setDeviceInfo_n2j('abc', 7). The load is posted to the UI thread because
     * WebView calls belong on that thread.
     */
    public void nativeToJS_setDeviceInfo(final String registrationId, final int deviceModelId) {
        Log.d("registration id", "registrationId" + registrationId);
        Log.d("device model id", "deviceModelId" + deviceModelId);

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final String javaScript = String.format("javascript:app.currentScreen.setDeviceInfo_n2j('%s', %d)", registrationId, deviceModelId);
                mWebView.loadUrl(javaScript);
            }
        });
    }

    /**
     * The screen name is the simple name of the runtime subclass, so each subclass reports its own
     * screen; nothing is sent when the tracker is null.
     */
    public void gaScreenView() {

        MainApplication application = (MainApplication) getActivity().getApplication();
        Tracker t = application.getTracker(MainApplication.TrackerName.APP_TRACKER);

        if (t != null) {
            t.setScreenName(this.getClass().getSimpleName());
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }


    /**
     * Sent only while a real page is shown.
     */
    public void scrollTopWebView() {
        if (mWebView != null)
            if (isWebviewLoaded())
                mWebView.loadUrl("javascript:app.currentScreen.scrollTop()");
    }


    /**
     * The map becomes a JSON object literal passed unquoted, so {event=x} yields
     * googleTagManager.pushEvent({"event":"x"}). If a real page is loaded but has not finished,
     * the whole call repeats every 1000 ms until it finishes. If no real page is loaded, the event
     * is dropped.
     */
    public void pushEvent_n2j(final Map<String, String> data) {

        try {

            JSONObject jsonParam = new JSONObject(data);
            final String javaScript = String.format("javascript:googleTagManager.pushEvent(%s)", jsonParam.toString());


            Activity fragmentActivity = getActivity();
            if (fragmentActivity != null)
                fragmentActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (mWebView != null)
                            if (isWebviewLoaded()) {
                                if (getWebviewPageFinished()) {
                                    mWebView.loadUrl(javaScript);
                                    Log.d("TRACK TEST", "pushEvent : " + jsonParam.toString());
                                } else {
                                    // Retry once the page has finished loading.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            pushEvent_n2j(data);
                                        }
                                    }, 1000);
                                }
                            }
                    }
                });

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    public void addSwipeLayout(View v) {

    }



    /**
     * channel, feature and path come from the JSON string and default to empty; identifier and
     * campaign are always "Share". Malformed JSON only prints a stack trace, and no link is
     * requested.
     */
    public void requestGetShareLink(String data) {

        try {
            JSONObject _data = new JSONObject(data);

            BranchLinkProperty branchLinkProperty = new BranchLinkProperty();


            branchLinkProperty.identifier = "Share";
            branchLinkProperty.channel = _data.optString("channel","");
            branchLinkProperty.feature = _data.optString("feature","");
            branchLinkProperty.campaign = "Share";

            branchLinkProperty.path = _data.optString("path","");

            Handler.Callback returnCallback = new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {

                    // Gson turns a string result into a quoted JSON string, so abc becomes "abc",
                    // and stripping every double quote gives abc back.
                    String url = new Gson().toJson(msg.obj);
                    url = url.replaceAll("\"", "");

                    Log.d("share", url);

                    // The link reaches the page only if a real page is still shown when the
                    // callback fires.
                    if (isWebviewLoaded()) {
                        successGetShareLink_n2j(url);
                    }

                    return true;
                }
            };

            BranchIoManager.getInstance().createLink(branchLinkProperty, returnCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void successGetShareLink_n2j(final String url) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The URL is placed in single quotes as a JavaScript string argument.
                mWebView.loadUrl(String.format("javascript:app.currentScreen.successGetShareLink_n2j('%s')", url));
            }
        });
    }

    public MyWebViewClient getWebviewClient() {
        return webviewClient;
    }

    /**
     * One code serves every request from this fragment, and mPermissionCallBack holds one pending
     * Runnable, so a second request made before the result arrives replaces the first.
     */
    private static final int REQUEST_PERMISSION_CODE = 101;

    private Runnable mPermissionCallBack;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Codes that use bits above the lower 16 are rejected unless the code is -1; 101 passes,
        // 0x10000 throws.
        if (requestCode != -1 && (~0xffff & requestCode) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }


        // The Runnable runs only if no entry in grantResults is a denial.
        if(requestCode == REQUEST_PERMISSION_CODE) {

            boolean granted = true;

            for(int grantResult : grantResults) {

                if(grantResult != PackageManager.PERMISSION_GRANTED) {

                    granted = false;
                    break;
                }
            }

            if(granted) {

                if(mPermissionCallBack != null) mPermissionCallBack.run();
            }

            // Cleared whether or not access was granted, so a denial discards the Runnable.
            mPermissionCallBack = null;
        }

    }

    public void setHideProgressAfterJsLoaded(boolean hide) {

        this.hideProgressAfterJsLoaded = hide;
    }

    private boolean checkIfGrantedPermission(String permission) {
        return (ContextCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED);
    }


    private boolean checkIfAllGrantedPermission(String[] permissions) {

        for(int i = 0; i < permissions.length; i++) {

            if(!checkIfGrantedPermission(permissions[i])) {

                return false;
            }
        }

        return true;
    }

    /**
     * When everything is already granted, the Runnable runs at once on the calling thread.
     * Otherwise it is stored and runs later from onRequestPermissionsResult.
     */
    public void requestPermissionsAndRun(String[] permissions, Runnable runnable) {

        if(checkIfAllGrantedPermission(permissions)) {

            runnable.run();
        }
        else {

            mPermissionCallBack = runnable;

            this.requestPermissions(permissions, REQUEST_PERMISSION_CODE);
        }
    }


    public void requestDetectKeyboardOpen() {

        // The keyboard counts as open when the hidden strip below the visible frame is taller than
        // 15% of the root height. With a root 2000 px tall, a visible bottom of 1200 gives 800 >
        // 300, so open; a bottom of 1900 gives 100, so closed.
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {


                Rect r = new Rect();
                mWebView.getWindowVisibleDisplayFrame(r);
                int screenHeight = mWebView.getRootView().getHeight(); // root : scroll 될때 해당뷰를 담고있는 viewgroup
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) {
                    keyboardOpen = true;
                } else {
                    keyboardOpen = false;
                }
            }
        };

        mWebView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    public boolean getKeyboardOpen() {
        return keyboardOpen;
    }

    /**
     * Uses removeOnGlobalLayoutListener from API 16 and the older method name below that; it must
     * be the same listener object that requestDetectKeyboardOpen added.
     */
    public void finishDetectKeyboardOpen() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            mWebView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }

    }

    public void hideKeyboard(View view) {

        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for the window that the given view belongs to.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showKeyboard(View view) {

        // On API 10 and below, a view that already has focus loses it first, then requests it
        // again before the keyboard is shown.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {

            if (view.hasFocus()) {

                view.clearFocus();
            }
        }

        view.requestFocus();
        Context context = view.getContext();
        InputMethodManager mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(view, 0);
    }
}
