// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): there is no config
// server. Values start at the defaults ("" and false) and hold what a test sets with setValue;
// fetchAndActivate reaches no server, activates nothing new and succeeds; fetches are counted.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> values = new HashMap<>();
    private int fetchCount;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        fetchCount++;
        return Tasks.forResult(false);
    }

    public synchronized String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    // For tests: a null value brings the key back to its default.
    public synchronized void setValue(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public synchronized int getFetchCount() {
        return fetchCount;
    }

    public synchronized void reset() {
        values.clear();
        fetchCount = 0;
    }
}
