/*
 * Forwards a create action to the fragment's WebView by running app.currentScreen.onClickCreate()
 * as a javascript: URL.
 */
package com.calvidor.littlehome.helper;

import com.calvidor.littlehome.fragment.BaseFragment;

public class MainActivityFragmentHelper {
    BaseFragment mFragment;
    public MainActivityFragmentHelper(BaseFragment mainActivityFragment) {
        this.mFragment = mainActivityFragment;
    }

    public void onClickCreate() {
        mFragment.getWebView().loadUrl("javascript:app.currentScreen.onClickCreate()");
    }
}
