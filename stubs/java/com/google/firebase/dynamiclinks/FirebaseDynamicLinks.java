// Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks): there is no link
// server, so only a long dynamic link is resolved: an intent whose data is a link on a
// dynamic-link host (*.page.link, *.app.goo.gl, or link.littlehome.kr, the custom domain the
// app's own code treats as one) resolves to its "link" query parameter. Anything else (no
// data, another host, a short link) gives a successful Task with null.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        String host = data == null || data.isOpaque() ? null : data.getHost();
        if (host != null && (host.endsWith(".page.link") || host.endsWith(".app.goo.gl")
                || host.equals("link.littlehome.kr"))) {
            String link = data.getQueryParameter("link");
            if (link != null && !link.isEmpty()) {
                return Tasks.forResult(new PendingDynamicLinkData(Uri.parse(link)));
            }
        }
        return Tasks.forResult(null);
    }
}
