package com.calvidor.littlehome.analytics;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * While its activity is resumed, reports the screen names sent by SetScreenModule (local
 * broadcast set-screen-name, extra screenName) to Firebase Analytics as the current screen.
 * The caller adds it to the activity's lifecycle.
 */
public class ScreenObserver implements LifecycleEventObserver {
    private final Activity mActivity;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String screenName = intent.getStringExtra("screenName");
            FirebaseAnalytics.getInstance(mActivity).setCurrentScreen(mActivity, screenName, null);
        }
    };

    public ScreenObserver(Activity activity, Lifecycle lifecycle) {
        mActivity = activity;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            LocalBroadcastManager.getInstance(mActivity)
                    .registerReceiver(mReceiver, new IntentFilter("set-screen-name"));
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
        }
    }
}
