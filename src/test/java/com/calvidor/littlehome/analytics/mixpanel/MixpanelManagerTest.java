/*
 * Checks MixpanelManager's visit event. identify sends one at once with the user's id and is_app,
 * and a repeat inside two hours is skipped. The last-sent time is stored only when the GTM push
 * succeeds. The test subscribes itself to GtmBus to record pushes, and can make its handler throw.
 */
package com.calvidor.littlehome.analytics.mixpanel;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvidor.littlehome.analytics.gtm.*;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MixpanelManagerTest {
    private final List<String> gtm = new ArrayList<>();
    private boolean gtmDown;

    @Subscribe
    public void onGtm(GtmPushEvent event) {
        if (gtmDown) throw new IllegalStateException("tag manager down");
        gtm.add(event.key);
    }

    private static List<String> sent() throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject e : MixpanelAPI.getSentEvents()) names.add(e.getString("event"));
        return names;
    }

    @Test
    public void identifyThenVisitAtMostOncePerTwoHoursMarkedOnlyWhenGtmTakesIt() throws Exception {
        MixpanelManager mixpanel = MixpanelManager.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Cleared so only this test's events are read.
        MixpanelAPI.getSentEvents().clear();
        GtmBus.getInstance().register(this);

        mixpanel.identify("42");
        JSONObject visit = MixpanelAPI.getSentEvents().get(0).getJSONObject("properties");
        assertEquals("42 true", visit.getString("distinct_id") + " " + visit.getBoolean("is_app"));
        assertEquals(List.of("visit"), gtm);
        mixpanel.visit();
        assertEquals(List.of("visit"), sent());

        // 7,201,000 ms is two hours and one second ago, just outside the window.
        long old = System.currentTimeMillis() - 7201_000;
        prefs.edit().putLong(MixpanelManager.PREF_LAST_SENT_VISIT, old).commit();
        // With GTM failing, the time is not updated, so both of the next visits are sent.
        gtmDown = true;
        mixpanel.visit();
        mixpanel.visit();
        // Unregistered before the assertions, so a failing one cannot leave this test on the
        // shared bus.
        GtmBus.getInstance().unregister(this);
        assertEquals(List.of("visit", "visit", "visit"), sent());
        assertEquals(old, prefs.getLong(MixpanelManager.PREF_LAST_SENT_VISIT, 0));
    }
}
