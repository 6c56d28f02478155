/*
 * Keeps the application context in a static field during onCreate, for code with no Context of its
 * own; App.getAppContext reads it. It also provides the ReactNativeHost, whose package list holds
 * all the native modules JavaScript can call. Analytics trackers are created on first request and
 * cached per TrackerName.
 */
package com.calvidor.littlehome;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.calvidor.littlehome.ann_user.modules.UserManagerPackage;
import com.calvidor.littlehome.apps.invite_event.modules.InviteEventManagerPackage;
import com.calvidor.littlehome.checkout.modules.CheckoutPackage;
import com.calvidor.littlehome.modules.BaseManagerPackage;
import com.calvidor.littlehome.modules.NaviManagerPackage;
import com.calvidor.littlehome.modules.PraisManagerPackage;
import com.calvidor.littlehome.modules.SetScreenPackage;
import com.calvidor.littlehome.picker.PickerModule;
import com.calvidor.littlehome.registration.modules.LoginManagerPackage;
import com.calvidor.littlehome.review.modules.ReviewNaverBlogNavigateManagerPackage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Keys for the tracker cache. Each constant's name() is the string passed to newTracker.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Null until onCreate has run.
     */
    private static Context sContext;
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    /**
     * One host for the whole application; React Native asks it for getPackages when it builds its
     * instance.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new BaseManagerPackage(),
                    new NaviManagerPackage(),
                    new PraisManagerPackage(),
                    new SetScreenPackage(),
                    new CheckoutPackage(),
                    new UserManagerPackage(),
                    new InviteEventManagerPackage(),
                    new LoginManagerPackage(),
                    new ReviewNaverBlogNavigateManagerPackage(),
                    // PickerModule has no package class of its own.
                    new ReactPackage() {
                        @Override
                        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                            // A new PickerModule is made for each React context the host creates.
                            return Arrays.<NativeModule>asList(new PickerModule(reactContext));
                        }

                        @Override
                        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
                            // This package adds modules only, no views.
                            return Collections.emptyList();
                        }
                    });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Taken from getApplicationContext, so the static field holds no activity.
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    /**
     * synchronized so the check and the put run as one step, and two threads cannot each create a
     * tracker. For example, the first call with APP_TRACKER calls newTracker("APP_TRACKER"); later
     * calls return that same Tracker.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(trackerId.name()));
        }
        return mTrackers.get(trackerId);
    }
}
