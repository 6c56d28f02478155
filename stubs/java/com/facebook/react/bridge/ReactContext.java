// Stand-in for React Native (com.facebook.react.bridge): a React instance's context with no JS.
// It holds the native modules (looked up by name, as JS does), the current activity, the
// activity event listeners, and every event sent to JS through RCTDeviceEventEmitter.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    /** An event sent to JS: its name and payload. */
    public static class EmittedEvent {
        public final String name;
        public final Object data;

        EmittedEvent(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }

    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private final List<EmittedEvent> mEmittedEvents = new CopyOnWriteArrayList<>();
    private List<NativeModule> mNativeModules = new ArrayList<>();
    private volatile Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Only the device event emitter is available, and it records each event here instead of
     * sending it; React Native gives a proxy for any registered JS module interface.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JS module " + jsInterface.getName());
        }
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (eventName, data) -> {
            Log.d("ReactContext", "emit " + eventName + " " + data);
            mEmittedEvents.add(new EmittedEvent(eventName, data));
        };
        return jsInterface.cast(emitter);
    }

    public List<EmittedEvent> getEmittedEvents() {
        return mEmittedEvents;
    }

    public void setNativeModules(List<NativeModule> modules) {
        mNativeModules = modules;
    }

    /** The module JS knows by this name, or null. */
    public NativeModule getNativeModule(String name) {
        for (NativeModule module : mNativeModules) {
            if (module.getName().equals(name)) {
                return module;
            }
        }
        return null;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Only the activity is stored; React Native also tells its lifecycle event listeners, which
     * this stub does not keep.
     */
    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onNewIntent(intent);
        }
    }
}
