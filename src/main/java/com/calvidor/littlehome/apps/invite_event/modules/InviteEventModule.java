/*
 * Exposes sharing actions to JavaScript: each React method forwards a JSON content string and the
 * current activity to InviteEventUtil. The Facebook and Instagram share helpers are cached
 * together with the activity they were built for, and rebuilt when the current activity differs.
 * An activity-result listener, registered in the constructor, settles the promise held in mPromise
 * for results carrying INVITE_EVENT_REQUEST and then clears it.
 */
package com.calvidor.littlehome.apps.invite_event.modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.calvidor.littlehome.apps.invite_event.utils.InviteEventUtil;
import com.calvidor.littlehome.share.FacebookShare;
import com.calvidor.littlehome.share.InstagramShare;

public class InviteEventModule extends ReactContextBaseJavaModule {

    /**
     * Marks activity results meant for this module; the listener ignores results with any other
     * request code.
     */
    private static final int INVITE_EVENT_REQUEST = 20171228;
    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
    private static final String E_INVITE_EVENT_DATA_EMPTY = "E_INVITE_EVENT_DATA_EMPTY";
    private static final String E_FAILED_TO_INVITE_EVENT = "E_FAILED_TO_INVITE_EVENT";
    private static final String E_INVITE_EVENT_CANCELED = "E_INVITE_EVENT_CANCELED";

    /**
     * Promise awaiting an activity result; null means none is pending, and the listener resets it
     * after handling so a promise is settled at most once.
     */
    private Promise mPromise;
    private String ENCODING = "UTF-8";

    FacebookShare facebookShare;
    InstagramShare instagramShare;
    private Activity facebookShareActivity;
    private Activity instagramShareActivity;

    public InviteEventModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Field initializers run before this constructor body, so mActivityEventListener is
        // already non-null when it is registered.
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
            if (requestCode != INVITE_EVENT_REQUEST || mPromise == null) {
                return;
            }

            // Only CANCELED and OK settle the promise; other result codes settle nothing, yet
            // mPromise is still cleared below.
            if (resultCode == Activity.RESULT_CANCELED) {
                mPromise.reject(E_INVITE_EVENT_CANCELED, "Search filter was cancelled");
            } else if (resultCode == Activity.RESULT_OK) {
                // The data URI of the returned intent, as a string, becomes the resolved value.
                Uri uri = intent.getData();
                if (uri == null) {
                    mPromise.reject(E_INVITE_EVENT_DATA_EMPTY, "No search filter data found");
                } else {
                    mPromise.resolve(uri.toString());
                }
            }

            mPromise = null;
        }
    };

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.InviteEventManager.
        return "InviteEventManager";
    }

    @ReactMethod
    public void shareLinkToFacebook(Integer integer, String contentInfoJsonStr) {
        // Created with the current activity and reused until the activity changes (e.g. it is
        // recreated).
        if (facebookShare == null || facebookShareActivity != getCurrentActivity()) {
            facebookShareActivity = getCurrentActivity();
            facebookShare = new FacebookShare(facebookShareActivity);
        }

        // The current activity is read again here; it equals facebookShareActivity unless the
        // activity changed between the two reads.
        InviteEventUtil.shareLinkToFacebook(contentInfoJsonStr, getCurrentActivity(), facebookShare);
    }

    @ReactMethod
    public void shareToInstagram(Integer integer, String contentInfoJsonStr) {
        // Same caching as the Facebook helper: a new InstagramShare is built on first use or when
        // the current activity differs by reference.
        if (instagramShare == null || instagramShareActivity != getCurrentActivity()) {
            instagramShareActivity = getCurrentActivity();
            instagramShare = new InstagramShare(instagramShareActivity);
        }

        InviteEventUtil.shareToInstagram(contentInfoJsonStr, getCurrentActivity(), instagramShare);
    }

    @ReactMethod
    public void copyUrl(Integer integer, String contentInfoJsonStr) {
        // Copying and both Kakao link methods keep no helper state and just pass the JSON string
        // and current activity through.
        InviteEventUtil.copyUrl(contentInfoJsonStr, getCurrentActivity());
    }

    @ReactMethod
    public void sendKakaoLink(Integer integer, String contentInfoJsonStr) {
        InviteEventUtil.sendKakaoLink(contentInfoJsonStr, getCurrentActivity());
    }

    @ReactMethod
    public void sendCustomTemplateKakaoLink(Integer integer, String contentInfoJsonStr) {
        InviteEventUtil.sendCustomTemplateKakaoLink(contentInfoJsonStr, getCurrentActivity());
    }
}
