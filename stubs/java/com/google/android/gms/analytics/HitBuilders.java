// Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics): builds the
// parameters of a hit; a screen view is {"hitType": "screenview"}.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> params = new HashMap<>();
            params.put("hitType", "screenview");
            return params;
        }
    }
}
