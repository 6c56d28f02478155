/*
 * Bridges a WebView page to the share helpers. The page calls the annotated methods with JSON
 * option strings, and each call hands the string, the fragment's activity and a prebuilt Facebook
 * or Instagram helper to InviteEventUtil. One instance is kept per fragment, and the helpers are
 * built in the constructor, so the fragment must already be attached to an activity.
 */
package com.calvidor.littlehome.share;

import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import com.calvidor.littlehome.apps.invite_event.utils.InviteEventUtil;

public class ShareWebappInterface {

    private static ShareWebappInterface mInstance;

    Fragment fragment;
    FacebookShare facebookShare;
    InstagramShare instagramShare;

    public static final String HANDLER_NAME = "Share";
    public static final String EVENT_NAME = "review_meta_share";

    private String ENCODING = "UTF-8";

    public ShareWebappInterface(Fragment f) {
        this.fragment = f;
        this.facebookShare = new FacebookShare(f.getActivity());
        this.instagramShare = new InstagramShare(f.getActivity());
    }

    /**
     * Returns the instance bound to this fragment; another fragment (a recreated screen) gets a
     * new one.
     */
    public static ShareWebappInterface getInstance(Fragment f) {
        if (mInstance == null || mInstance.fragment != f) mInstance = new ShareWebappInterface(f);
        return mInstance;
    }

    /**
     * The WebView invokes these methods on a background thread, not the UI thread.
     */
    @JavascriptInterface
    public void shareLinkToFacebook(final String shareLinkOption) {
       InviteEventUtil.shareLinkToFacebook(shareLinkOption, fragment.getActivity(), facebookShare);
    }

    @JavascriptInterface
    public void shareToInstagram(final String shareLinkOption) {
        InviteEventUtil.shareToInstagram(shareLinkOption, fragment.getActivity(), instagramShare);
    }

    @JavascriptInterface
    public void copyUrl(final String copyInfo) {
        InviteEventUtil.copyUrl(copyInfo, fragment.getActivity());
    }

}
