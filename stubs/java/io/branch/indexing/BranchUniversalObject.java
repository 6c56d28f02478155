// Stand-in for the Branch SDK (io.branch.indexing.BranchUniversalObject): builds the link locally,
// as a long Branch link whose query holds the link properties, the canonical identifier and the
// metadata (Branch's server, which would shorten it, is not called). The links made are kept in
// memory, as Branch's server would keep them.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BranchUniversalObject {
    static final String LINK_BASE = "https://littlehome.app.link/";
    private static final List<String> createdLinks = new ArrayList<>();
    private final Map<String, String> metadata = new LinkedHashMap<>();
    private String canonicalIdentifier;

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.put(key, value);
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties, Branch.BranchLinkCreateListener callback) {
        Uri.Builder builder = Uri.parse(LINK_BASE).buildUpon();
        Map<String, String> params = linkProperties.toQueryParams();
        params.put("$canonical_identifier", canonicalIdentifier);
        params.putAll(metadata);
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        String url = builder.build().toString();
        createdLinks.add(url);
        callback.onLinkCreate(url, null);
    }

    /** Every link made so far, oldest first (tests read and clear it). */
    public static List<String> getCreatedLinks() {
        return createdLinks;
    }
}
