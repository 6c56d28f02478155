// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics): no report leaves the
// device; it records in memory what it is given (log lines, exceptions, custom keys, user id).
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();
    private final Map<String, String> customKeys = new HashMap<>();
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void log(String message) {
        logs.add(message);
    }

    /**
     * A null throwable is stored here as is, unlike Crashlytics, which ignores a null passed to
     * recordException.
     */
    public synchronized void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    // For tests.
    public synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(exceptions);
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void reset() {
        logs.clear();
        exceptions.clear();
        customKeys.clear();
        userId = null;
    }
}
