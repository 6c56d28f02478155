// Stand-in for the Branch SDK (io.branch.referral.util.LinkProperties): the analytics and control
// parameters of a Branch link.
package io.branch.referral.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkProperties {
    private final Map<String, String> controlParams = new LinkedHashMap<>();
    private String channel;
    private String feature;
    private String stage;

    public LinkProperties addControlParameter(String key, String value) {
        controlParams.put(key, value);
        return this;
    }

    public LinkProperties setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public LinkProperties setStage(String stage) {
        this.stage = stage;
        return this;
    }

    /** The link's query parameters, named as Branch names them in its links. */
    public Map<String, String> toQueryParams() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("~channel", channel);
        params.put("~feature", feature);
        params.put("~stage", stage);
        params.putAll(controlParams);
        return params;
    }
}
