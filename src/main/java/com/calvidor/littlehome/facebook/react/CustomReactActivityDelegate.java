/*
 * Extends React Native's activity delegate so that teardown unmounts the root view and notifies
 * the application's shared React instance manager. createRootView keeps the view it returns so
 * onDestroy can unmount it. Both onDestroy and getReactNativeHost reach the host through the
 * activity's MainApplication.
 */
package com.calvidor.littlehome.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.calvidor.littlehome.MainApplication;

import javax.annotation.Nullable;

public class CustomReactActivityDelegate extends ReactActivityDelegate {

    @Nullable private final Activity mActivity;
    @Nullable private final FragmentActivity mFragmentActivity;
    @Nullable private final String mMainComponentName;
    @Nullable private ReactRootView mReactRootView;

    /**
     * mActivity is always set; mFragmentActivity only by the FragmentActivity constructor.
     */
    public CustomReactActivityDelegate(Activity activity, @Nullable String mainComponentName) {
        super(activity, mainComponentName);
        mActivity = activity;
        mMainComponentName = mainComponentName;
        mFragmentActivity = null;
    }

    public CustomReactActivityDelegate(FragmentActivity fragmentActivity, @Nullable String mainComponentName) {
        super(fragmentActivity, mainComponentName);
        mFragmentActivity = fragmentActivity;
        mMainComponentName = mainComponentName;
        mActivity = fragmentActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("CUSTOM_RA_DELEGATE","onCreate");
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the created view because onDestroy needs it; the field stays null if no root view was
     * ever created.
     */
    @Override
    protected ReactRootView createRootView() {
        mReactRootView = super.createRootView();
        return mReactRootView;
    }

    /**
     * Does not call super.onDestroy, so the unmount and onHostDestroy here are the whole teardown.
     * Clearing the reference makes a second call skip the unmount.
     */
    @Override
    protected void onDestroy() {
        Log.d("CUSTOM_RA_DELEGATE","ON_DESTROY");
        if (mReactRootView != null) {
            Log.d("CUSTOM_RA_DELEGATE","ON_DESTROY A");
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        ReactInstanceManager reactInstanceManager = ((MainApplication) mActivity.getApplication()).getReactNativeHost().getReactInstanceManager();

        if(reactInstanceManager != null) {
            Log.d("CUSTOM_RA_DELEGATE","ON_DESTROY B");
            reactInstanceManager.onHostDestroy(mActivity);
        }

    }

    /**
     * Casts the application to MainApplication, so the delegate only works in activities whose
     * application is that class.
     */
    @Override
    protected ReactNativeHost getReactNativeHost() {
        return ((MainApplication) mActivity.getApplication()).getReactNativeHost();
    }
}
