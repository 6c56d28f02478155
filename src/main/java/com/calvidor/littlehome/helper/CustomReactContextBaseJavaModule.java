/*
 * Base class for React Native bridge modules that keeps the React context and activity given at
 * construction. getCurrentActivity returns that stored activity rather than looking one up, so it
 * is whatever the constructor received.
 */
package com.calvidor.littlehome.helper;

import android.app.Activity;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.ReactApplicationContext;

import javax.annotation.Nullable;

public abstract class CustomReactContextBaseJavaModule extends BaseJavaModule {
    private Activity mActivity;
    private final ReactApplicationContext mReactApplicationContext;

    public CustomReactContextBaseJavaModule(ReactApplicationContext reactContext, Activity activity) {
        mActivity = activity;
        mReactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }

    protected final @Nullable Activity getCurrentActivity() {
        return mActivity;
    }
}
