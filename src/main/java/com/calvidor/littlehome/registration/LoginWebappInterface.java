/*
 * Gives page script in a WebView three social-login calls. Each call reads the fragment's activity
 * at call time and, when there is one, passes it with the shared LoginHelper to the matching
 * LoginUtil method; otherwise the tap is dropped.
 */
package com.calvidor.littlehome.registration;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.calvidor.littlehome.fragment.BaseFragment;
import com.calvidor.littlehome.registration.utils.LoginUtil;

/**
 * The web screens' "Login" object: starts the social logins through the screen's LoginHelper, as
 * LoginModule does for the React screens.
 */
public class LoginWebappInterface {
    private BaseFragment mFragment;
    private LoginHelper mLoginHelper;

    public LoginWebappInterface(BaseFragment fragment, LoginHelper loginHelper) {
        mFragment = fragment;
        mLoginHelper = loginHelper;
    }

    /**
     * Page script reaches this on a WebView background thread, and LoginUtil is entered on that
     * same thread.
     */
    @JavascriptInterface
    public void onClickKakaoLogin() {
        // Looked up on each call because the fragment can lose its activity after the interface is
        // installed.
        Activity activity = mFragment.getActivity();
        if (activity != null) {
            LoginUtil.onClickKakaoLogin(activity, mLoginHelper);
        }
    }

    @JavascriptInterface
    public void onClickFacebookLogin() {
        Activity activity = mFragment.getActivity();
        if (activity != null) {
            LoginUtil.onClickFacebookLogin(activity, mLoginHelper);
        }
    }

    @JavascriptInterface
    public void onClickNaverLogin() {
        Activity activity = mFragment.getActivity();
        if (activity != null) {
            LoginUtil.onClickNaverLogin(activity, mLoginHelper);
        }
    }
}
