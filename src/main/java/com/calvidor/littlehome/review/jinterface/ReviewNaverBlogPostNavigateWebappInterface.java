/*
 * Lets web page script open the blog post screen by passing a JSON string. The string is forwarded
 * unchanged, together with the stored activity, to ReviewNaverBlogPostNavigateUtil.
 */
package com.calvidor.littlehome.review.jinterface;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.calvidor.littlehome.fragment.BaseFragment;
import com.calvidor.littlehome.review.utils.ReviewNaverBlogPostNavigateUtil;

/**
 * JavaScript interface that opens the Naver blog post screen.
 */
public class ReviewNaverBlogPostNavigateWebappInterface {
    public static final String HANDLER_NAME = "NaverBlogPostNavigate";

    Activity mActivity;

    public ReviewNaverBlogPostNavigateWebappInterface(BaseFragment f) {
        // The activity is read at construction, so the fragment must already be attached at that
        // point. getActivity returns null for a detached fragment.
        mActivity = f.getActivity();
    }

    public ReviewNaverBlogPostNavigateWebappInterface(Activity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void navigateToReviewNaverBlogPost(String jsonString) {
        ReviewNaverBlogPostNavigateUtil.navigateToReviewNaverBlogPost(jsonString, mActivity);
    }
}
