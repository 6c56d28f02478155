// Stand-in for the Segment SDK (com.segment.analytics.Traits): what is known of an identified
// user, a plain map.
package com.segment.analytics;

import java.util.LinkedHashMap;

public class Traits extends LinkedHashMap<String, Object> {

    public Traits putValue(String key, Object value) {
        put(key, value);
        return this;
    }

    public Traits putName(String name) {
        return putValue("name", name);
    }
}
