/*
 * Exposes share and link actions to JavaScript in a WebView. Each JavascriptInterface method
 * passes the page's JSON string to InviteEventUtil together with the bound fragment's activity,
 * except requestGetShareLink_j2n, which goes to the fragment itself. The share helpers are built
 * once from the fragment's activity in the constructor.
 */
package com.calvidor.littlehome.apps.invite_event;

import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import com.calvidor.littlehome.apps.invite_event.utils.InviteEventUtil;
import com.calvidor.littlehome.fragment.BaseFragment;
import com.calvidor.littlehome.share.FacebookShare;
import com.calvidor.littlehome.share.InstagramShare;

public class InviteEventWebappInterface {
    Fragment fragment;
    public static final String HANDLER_NAME = "InviteEvent";
    FacebookShare facebookShare;
    InstagramShare instagramShare;
    private String ENCODING = "UTF-8";
    private static InviteEventWebappInterface mInstance = null;

    public InviteEventWebappInterface(Fragment f) {
        fragment = f;
        facebookShare = new FacebookShare(f.getActivity());
        instagramShare = new InstagramShare(f.getActivity());
    }

    /**
     * The first fragment passed is kept for the life of the process; later calls with another
     * fragment still return the instance bound to the first one.
     */
    public static InviteEventWebappInterface getInstance(Fragment f) {
        if (mInstance == null) {
            mInstance = new InviteEventWebappInterface(f);
        }
        return mInstance;
    }

    /**
     * WebView calls these methods on its own background thread, not the UI thread.
     */
    @JavascriptInterface
    public void shareLinkToFacebook(final String jsonString) {
        InviteEventUtil.shareLinkToFacebook(jsonString, fragment.getActivity(), facebookShare);
    }

    @JavascriptInterface
    public void shareToInstagram(final String jsonString) {
        InviteEventUtil.shareToInstagram(jsonString, fragment.getActivity(), instagramShare);
    }

    @JavascriptInterface
    public void copyUrl(final String jsonString) {
        InviteEventUtil.copyUrl(jsonString, fragment.getActivity());
    }

    @JavascriptInterface
    public void sendKakaoLink(final String jsonString) {
        InviteEventUtil.sendKakaoLink(jsonString, fragment.getActivity());
    }

    /**
     * The bound fragment must be a BaseFragment, or the cast throws ClassCastException.
     */
    @JavascriptInterface
    public void requestGetShareLink_j2n(String jsonString) {
        ((BaseFragment) fragment).requestGetShareLink(jsonString);
    }


}
