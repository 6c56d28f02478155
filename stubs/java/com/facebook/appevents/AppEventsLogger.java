// Stand-in for the Facebook SDK app events (com.facebook.appevents.AppEventsLogger): records the
// events it is sent, in memory, instead of sending them to Facebook.
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final String EVENT_NAME_ACTIVATED_APP = "fb_mobile_activate_app";
    private static final List<String> loggedEvents = new ArrayList<>();

    public static synchronized void activateApp(Context context) {
        loggedEvents.add(EVENT_NAME_ACTIVATED_APP);
    }
}
