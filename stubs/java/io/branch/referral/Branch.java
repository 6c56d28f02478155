// Stand-in for the Branch SDK (io.branch.referral.Branch): holds, in memory, the referring params
// Branch's server would return for the install (first) and the latest session. Both are empty until
// a test sets them.
package io.branch.referral;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {
    private static final Branch INSTANCE = new Branch();
    private String firstReferringParams = "{}";
    private String latestReferringParams = "{}";

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public static Branch getInstance() {
        return INSTANCE;
    }

    /** A fresh copy each call, as the SDK parses it from its stored session. */
    public synchronized JSONObject getFirstReferringParams() {
        return parse(firstReferringParams);
    }

    public synchronized JSONObject getLatestReferringParams() {
        return parse(latestReferringParams);
    }

    public synchronized void setFirstReferringParams(JSONObject params) {
        firstReferringParams = params.toString();
    }

    public synchronized void setLatestReferringParams(JSONObject params) {
        latestReferringParams = params.toString();
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
