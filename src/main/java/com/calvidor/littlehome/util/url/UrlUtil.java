package com.calvidor.littlehome.util.url;

/**
 * Joins URL parts.
 */
public class UrlUtil {

    private static UrlUtil mInstance;

    private UrlUtil() {
    }

    public static UrlUtil getInstance() {
        if (mInstance == null) {
            mInstance = new UrlUtil();
        }
        return mInstance;
    }

    /**
     * Joins base and path with exactly one '/' between them, e.g. "http://a/" + "/b" gives
     * "http://a/b". A null path counts as empty.
     */
    public String combineUrlPath(String base, String path) {
        String head = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        String tail = path == null ? "" : path.startsWith("/") ? path.substring(1) : path;
        return head + "/" + tail;
    }
}
