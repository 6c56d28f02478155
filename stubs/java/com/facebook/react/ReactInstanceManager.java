// Stand-in for React Native (com.facebook.react): the host side of a React app with no JS engine.
// Creating the context makes a ReactApplicationContext and the modules of every package; the host
// lifecycle sets the context's current activity; back presses, having no JS to consume them, go to
// the default handler.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Context mApplicationContext;
    private final List<ReactPackage> mPackages;
    private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile ReactContext mCurrentReactContext;
    private boolean mHasStartedCreatingInitialContext;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    public ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
        mApplicationContext = applicationContext;
        mPackages = packages;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.remove(listener);
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    /** There is no JS bundle to load, so the context is made at once on the calling thread. */
    public synchronized void createReactContextInBackground() {
        if (mHasStartedCreatingInitialContext) {
            return;
        }
        mHasStartedCreatingInitialContext = true;
        ReactApplicationContext context = new ReactApplicationContext(mApplicationContext);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(context));
        }
        context.setNativeModules(modules);
        if (mCurrentActivity != null) {
            context.onHostResume(mCurrentActivity);
        }
        mCurrentReactContext = context;
        for (ReactInstanceEventListener listener : mListeners) {
            listener.onReactContextInitialized(context);
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mCurrentActivity = activity;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    /** As in React Native, a paused activity stays the current one until it is destroyed. */
    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            onHostDestroy();
        }
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
        mDefaultBackButtonImpl = null;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostDestroy();
        }
    }

    public void onBackPressed() {
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onNewIntent(intent);
        }
    }
}
