// Stand-in for the Segment SDK (com.segment.analytics.Analytics): records in memory the messages it
// is sent (track and identify, shaped as Segment receives them) instead of sending them to Segment.
package com.segment.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Analytics {
    private static Analytics singleton;

    private final List<Map<String, Object>> messages = new ArrayList<>();
    private String userId;
    private final Traits traits = new Traits();

    public static synchronized Analytics with(Context context) {
        if (singleton == null) {
            singleton = new Analytics();
        }
        return singleton;
    }

    public synchronized void track(String event, Properties properties) {
        Map<String, Object> message = message("track");
        message.put("event", event);
        message.put("properties", new LinkedHashMap<>(properties));
        messages.add(message);
    }

    /** The traits are added to those already known; options are not used here. */
    public synchronized void identify(String userId, Traits newTraits, Object options) {
        this.userId = userId;
        if (newTraits != null) {
            traits.putAll(newTraits);
        }
        Map<String, Object> message = message("identify");
        message.put("traits", new LinkedHashMap<>(traits));
        messages.add(message);
    }

    /** Every message sent so far, oldest first (tests read and clear it). */
    public synchronized List<Map<String, Object>> getMessages() {
        return messages;
    }

    private Map<String, Object> message(String type) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("type", type);
        message.put("userId", userId);
        return message;
    }
}
