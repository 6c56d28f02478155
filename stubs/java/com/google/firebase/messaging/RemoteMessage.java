// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging): a push
// message built from a Bundle, as the message intent's extras carry it. Bundle keys:
//   "from"                    the sender (getFrom)
//   "gcm.notification.title"  the notification title  } getNotification() is null when
//   "gcm.notification.body"   the notification body   } neither of these two is present
//   any other String entry    a data entry (getData)
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String KEY_FROM = "from";
    private static final String KEY_TITLE = "gcm.notification.title";
    public static final String KEY_BODY = "gcm.notification.body";

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString(KEY_FROM);
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals(KEY_FROM)
                    && !key.equals(KEY_TITLE) && !key.equals(KEY_BODY)) {
                data.put(key, (String) value);
            }
        }
        String title = bundle.getString(KEY_TITLE);
        String body = bundle.getString(KEY_BODY);
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
