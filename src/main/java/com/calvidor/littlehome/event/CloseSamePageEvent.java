/*
 * Carries a page path, and getPageUri extracts that path from a full URL.
 */
package com.calvidor.littlehome.event;

import java.net.MalformedURLException;
import java.net.URL;

public class CloseSamePageEvent {
    public String pageUri;

    public CloseSamePageEvent(String pageUri) {
        this.pageUri = pageUri;
    }

    public static String getPageUri(String pageUrl) {
        String path = "";
        try {
            URL url = new URL(pageUrl);
            path = url.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            path = "";
        }
        return path;
    }
}
