// Stand-in for Firebase Analytics (com.google.firebase.analytics): nothing is sent; it records
// in memory the events logged, the user properties set and the current screen.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private final List<Event> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private String currentScreen;

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(new Event(name, params == null ? null : new Bundle(params)));
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    /**
     * Only the screen name is kept; the activity and the class override are ignored, whereas
     * Firebase also reports a screen class taken from the override or the activity.
     */
    public synchronized void setCurrentScreen(Activity activity, String screenName,
                                              String screenClassOverride) {
        currentScreen = screenName;
    }

    // For tests.
    public synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized Map<String, String> getUserProperties() {
        return new HashMap<>(userProperties);
    }

    public synchronized String getCurrentScreen() {
        return currentScreen;
    }

    public synchronized void reset() {
        events.clear();
        userProperties.clear();
        currentScreen = null;
    }

    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }
}
