/*
 * Shares a link through the Facebook share dialog, built from a JSON object holding a content URL,
 * title, image URL and description. The constructor initialises the SDK and binds the dialog to
 * the given activity, so an instance must exist before shareLink is called.
 */
package com.calvidor.littlehome.share;

import android.app.Activity;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookShare {

    CallbackManager callbackManager;
    ShareDialog shareDialog;

    public FacebookShare(Activity activity) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        this.callbackManager = CallbackManager.Factory.create();
        this.shareDialog = new ShareDialog(activity);
    }

    public void shareLink(JSONObject shareOption) {
        try {
            // All four keys are required: getString throws on a missing key, and the catch only
            // prints the trace, so no dialog is shown.
            String contentUrl = shareOption.getString("contentUrl");
            String contentTitle = shareOption.getString("contentTitle");
            String imageUrl = shareOption.getString("imageUrl");
            String contentDescription = shareOption.getString("contentDescription");

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(contentUrl))
                    .setContentTitle(contentTitle)
                    .setImageUrl(Uri.parse(imageUrl))
                    .setContentDescription(contentDescription)
                    .build();

            this.shareDialog.show(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
