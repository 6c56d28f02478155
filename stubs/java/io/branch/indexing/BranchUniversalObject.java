// Stand-in for the Branch SDK (io.branch.indexing.BranchUniversalObject): builds the link locally,
// as a long Branch link whose query holds the link properties, the canonical identifier and the
// metadata (Branch's server, which would shorten it, is not called).
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import java.util.LinkedHashMap;
import java.util.Map;

public class BranchUniversalObject {
    static final String LINK_BASE = "https://littlehome.app.link/";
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
        callback.onLinkCreate(builder.build().toString(), null);
    }
}
