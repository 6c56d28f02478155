// Stand-in for the Segment SDK (com.segment.analytics.Properties): the properties of a tracked
// event, a plain map.
package com.segment.analytics;

import java.util.LinkedHashMap;

public class Properties extends LinkedHashMap<String, Object> {

    public Properties putValue(String key, Object value) {
        put(key, value);
        return this;
    }

    /** The value as text, or null when the key is absent. */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : String.valueOf(value);
    }
}
