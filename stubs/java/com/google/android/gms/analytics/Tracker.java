// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics): keeps the hits it is
// sent in memory, each with the screen name set at the time under the key "screenName".
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("screenName", screenName);
        }
        hits.add(hit);
    }

    // For tests.
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
