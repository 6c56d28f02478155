// Stand-in for the Facebook SDK share dialog (com.facebook.share.widget.ShareDialog): hands the
// link to the Facebook app when it is installed, otherwise opens Facebook's web share page in the
// browser.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content) {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The Facebook SDK has not been initialized");
        }
        String url = String.valueOf(content.getContentUrl());
        Intent intent;
        // Unlike the SDK, which uses its own share protocol or web dialog, this sends only the URL
        // and title as text to the Facebook app, or opens the web share page.
        if (isInstalled(FACEBOOK_PACKAGE)) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle());
            intent.setPackage(FACEBOOK_PACKAGE);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url)));
        }
        activity.startActivity(intent);
    }

    private boolean isInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
