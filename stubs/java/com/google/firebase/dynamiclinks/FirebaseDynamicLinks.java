// Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks): there is no link
// server. An intent whose data is a link on a dynamic-link host (*.page.link, *.app.goo.gl, or
// link.littlehome.kr, the custom domain the app's own code treats as one) resolves to its "link"
// query parameter (a long link), or to the deep link a test registered for that short link
// (setShortLink), as the link server would. Anything else gives a successful Task with null.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();
    private static final Map<String, String> sShortLinks = new HashMap<>();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String host = data == null || data.isOpaque() ? null : data.getHost();
        if (host != null && (host.endsWith(".page.link") || host.endsWith(".app.goo.gl")
                || host.equals("link.littlehome.kr"))) {
            String link = data.getQueryParameter("link");
            if (link == null || link.isEmpty()) {
                synchronized (sShortLinks) {
                    link = sShortLinks.get(data.toString());
                }
            }
            if (link != null && !link.isEmpty()) {
                return Tasks.forResult(new PendingDynamicLinkData(Uri.parse(link)));
            }
        }
        return Tasks.forResult(null);
    }

    // For tests: the deep link a short link stands for (null forgets it).
    public static void setShortLink(String shortLink, String link) {
        synchronized (sShortLinks) {
            if (link == null) {
                sShortLinks.remove(shortLink);
            } else {
                sShortLinks.put(shortLink, link);
            }
        }
    }
}
