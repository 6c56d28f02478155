// Stand-in for the Mixpanel SDK (com.mixpanel.android.mpmetrics.MixpanelAPI): records in memory the
// events it is sent, as Mixpanel would receive them ({"event", "properties"} with the project token
// and distinct id), instead of sending them to Mixpanel.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> instances = new HashMap<>();
    private static final List<JSONObject> sentEvents = new ArrayList<>();

    private final String token;
    private String distinctId = UUID.randomUUID().toString();

    private MixpanelAPI(String token) {
        this.token = token;
    }

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI instance = instances.get(token);
        if (instance == null) {
            instance = new MixpanelAPI(token);
            instances.put(token, instance);
        }
        return instance;
    }

    /** Every event sent so far, oldest first (tests read and clear it). */
    public static synchronized List<JSONObject> getSentEvents() {
        return sentEvents;
    }

    public synchronized String getDistinctId() {
        return distinctId;
    }

    public synchronized void track(String eventName, JSONObject properties) {
        send(eventName, properties, distinctId);
    }

    /** Links alias to the original id (the current distinct id when null). */
    public synchronized void alias(String alias, String original) {
        try {
            send("$create_alias", new JSONObject().put("alias", alias), original != null ? original : distinctId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    private void send(String eventName, JSONObject properties, String id) {
        try {
            JSONObject props = properties == null ? new JSONObject() : new JSONObject(properties.toString());
            props.put("token", token).put("distinct_id", id);
            JSONObject event = new JSONObject().put("event", eventName).put("properties", props);
            synchronized (MixpanelAPI.class) {
                sentEvents.add(event);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
