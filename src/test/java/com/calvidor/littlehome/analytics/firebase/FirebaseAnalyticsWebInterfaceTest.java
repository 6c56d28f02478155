/*
 * Checks what the page-facing analytics bridge passes on. An event's JSON parameters keep only
 * strings and numbers, malformed JSON logs no event, and user properties go through as given.
 */
package com.calvidor.littlehome.analytics.firebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsWebInterfaceTest {

    @Test
    public void onlyTextAndNumbersReachFirebaseAndBadJsonLogsNothing() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // Cleared so events from other tests are not counted.
        analytics.reset();
        FirebaseAnalyticsWebInterface page = new FirebaseAnalyticsWebInterface();

        page.logEvent("share", "{s:'a',i:2,d:1.5,b:true,o:{}}");
        page.logEvent("broken", "{");
        page.setUserProperty("tier", "gold");

        List<FirebaseAnalytics.Event> events = analytics.getEvents();
        Bundle params = events.get(0).params;
        // One event, share, with three parameters: the boolean b and the nested object o were
        // dropped.
        assertEquals("1 share 3 a 2 1.5", events.size() + " " + events.get(0).name + " " + params.size() + " "
                + params.getString("s") + " " + params.getInt("i") + " " + params.getDouble("d"));
        assertEquals("gold", analytics.getUserProperties().get("tier"));
    }
}
