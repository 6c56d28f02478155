// Stand-in for the Kakao SDK (com.kakao.sdk.common.util.KakaoCustomTabsClient): opens a web page in
// a browser. Throws ActivityNotFoundException when no browser can take it.
package com.kakao.sdk.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class KakaoCustomTabsClient {
    public static final KakaoCustomTabsClient INSTANCE = new KakaoCustomTabsClient();
    static final String CUSTOM_TABS_SERVICE = "android.support.customtabs.action.CustomTabsService";

    private KakaoCustomTabsClient() {
    }

    /** Opens the page in the default browser. */
    public void openWithDefault(Context context, Uri uri) {
        start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    /** Opens the page in a browser that offers custom tabs. */
    public void open(Context context, Uri uri) {
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(new Intent(CUSTOM_TABS_SERVICE), 0);
        if (services.isEmpty()) {
            throw new ActivityNotFoundException("No browser supporting custom tabs");
        }
        start(context, new Intent(Intent.ACTION_VIEW, uri).setPackage(services.get(0).serviceInfo.packageName));
    }

    private void start(Context context, Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new ActivityNotFoundException("No activity to open " + intent.getData());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
