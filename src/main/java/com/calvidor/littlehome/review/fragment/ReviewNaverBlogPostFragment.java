/*
 * Shows a web page in a WebView and bridges it to native code. onCreateView loads the URL from the
 * host activity's intent extras and registers five JavaScript interfaces, including an inner one
 * that lets the page close the screen or ask for the share URL. The share values read from the
 * same extras are kept in fields and sent back to the page on request. Toolbar actions call into
 * the page through javascript: URLs, and both the home action and the page's close call go through
 * onClickHome.
 */
package com.calvidor.littlehome.review.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calvidor.littlehome.R;
import com.calvidor.littlehome.apps.invite_event.InviteEventWebappInterface;
import com.calvidor.littlehome.fragment.BaseFragment;
import com.calvidor.littlehome.jinterface.BaseWebappInterface;
import com.calvidor.littlehome.registration.LoginWebappInterface;
import com.calvidor.littlehome.share.ShareWebappInterface;

public class ReviewNaverBlogPostFragment extends BaseFragment {
    public static final String ARG_FULL_PATH = "com.calvidor.littlehome.ann_user.fragment.ReivewNaverBlogPostFragment.ARG_FULL_PATH";
    public static final String SHARE_URL = "com.calvidor.littlehome.ann_user.fragment.ReivewNaverBlogPostFragment.SHARE_URL";
    public static final String CONTENT_TYPE = "com.calvidor.littlehome.ann_user.fragment.ReivewNaverBlogPostFragment.CONTENT_TYPE";
    public static final String OBJECT_ID = "com.calvidor.littlehome.ann_user.fragment.ReivewNaverBlogPostFragment.OBJECT_ID";


    private String shareUrl = "";
    /**
     * These are only the values before onCreateView runs. Bundle.getInt returns 0 for a missing
     * key, so once onCreateView has run an absent extra leaves 0 here, not -1.
     */
    private int contentType = -1;
    private int objectId = -1;

    public ReviewNaverBlogPostFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected below are never invoked
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_webview, container, false);

        Activity activity = getActivity();

        Log.d("test", "navigateToReviewNaverBlogPost: onCreateView");

        // Hands the inflated view to the BaseFragment overload before mWebView is configured and
        // loaded below.
        onCreateView(v);

        String url = activity.getIntent().getExtras().getString(ARG_FULL_PATH);
        shareUrl = activity.getIntent().getExtras().getString(SHARE_URL);
        contentType = activity.getIntent().getExtras().getInt(CONTENT_TYPE);
        objectId = activity.getIntent().getExtras().getInt(OBJECT_ID);

        // Each object is exposed to page script as a global under the given name, for example
        // window.ReviewNaverBlogPost.requestShareUrl_j2n().
        mWebView.addJavascriptInterface(new BaseWebappInterface(this), "Base");
        mWebView.addJavascriptInterface(new LoginWebappInterface(this, mLoginHelper), "Login");
        mWebView.addJavascriptInterface(new ReviewNaverBlogPostWebappInterface(this), "ReviewNaverBlogPost");
        mWebView.addJavascriptInterface(new InviteEventWebappInterface(this), "InviteEvent");
        mWebView.addJavascriptInterface(new ShareWebappInterface(this), ShareWebappInterface.HANDLER_NAME);

        mUrl=url;
        mWebView.loadUrl(url);

        return v;
    }

    private class ReviewNaverBlogPostWebappInterface {

        ReviewNaverBlogPostFragment mFragment;
        Activity mActivity;

        public ReviewNaverBlogPostWebappInterface(ReviewNaverBlogPostFragment f) {
            mFragment = f;
            mActivity = f.getActivity();
        }

        @JavascriptInterface
        public void CloseNaverBlogPost() {
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mFragment.onClickHome();
                }
            });
        }

        // Called from JavaScript; answers with the share URL

        @JavascriptInterface
        public void requestShareUrl_j2n() {

            ReviewNaverBlogPostFragment fragment = mFragment;

            Gson gson = new Gson();
            JsonObject data = new JsonObject();
            data.addProperty("url", shareUrl);
            data.addProperty("content_type", contentType);
            data.addProperty("object_id", objectId);

            gson.toJson(data);

            // escape backslashes and single quotes so the value stays inside the JS string literal
            String safeShareUrl = shareUrl.replaceAll("\"", "").replace("\\", "\\\\").replace("'", "\\'");
            // Example: a share URL of a"b'c becomes ab\'c, and the page receives
            // renderShareUrl_n2j('ab\'c').
            final String js = String.format("javascript:app.currentScreen.reviewNaverBlogPostView.renderShareUrl_n2j('%s')", safeShareUrl);

            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mWebView.loadUrl(js);
                }
            });

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.actionbar_review_naver_blog_post_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu ids come from actionbar_review_naver_blog_post_fragment, and home is the toolbar's
        // up button. Any other id is passed to the base class.
        switch (item.getItemId()) {
            case R.id.action_post_naver_blog:
                postNaverBlog();
                return true;

            case android.R.id.home:
                onClickHome();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onClickHome() {
        // tryGoBack gets the first chance to handle the press. The host activity finishes only
        // when it returns false.
        if(!tryGoBack()) {
            getActivity().finish();
        }
    }

    public void postNaverBlog() {
        // Loading a javascript: URL runs the expression in the current page instead of navigating
        // away, so app.currentScreen.postNaverBlog must exist there.
        mWebView.loadUrl("javascript:app.currentScreen.postNaverBlog()");
        return;
    }
}
