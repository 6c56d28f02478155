/*
 * Exposes navigation to the blog post screen to React Native JavaScript under the name
 * ReviewNaverBlogManager, passing the current activity to ReviewNaverBlogPostNavigateUtil. Its
 * constructor also registers an activity-result listener that settles a pending promise for
 * request code REVIEW_META_REQUEST. A cancellation or a missing data URI rejects the promise, and
 * an OK result with a URI resolves it with the URI string.
 */
package com.calvidor.littlehome.review.modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.calvidor.littlehome.review.utils.ReviewNaverBlogPostNavigateUtil;

public class ReviewNaverBlogModule extends ReactContextBaseJavaModule {

    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
    private Promise mPromise;

    private static final String E_FAILED_TO_REVIEW_META = "E_FAILED_TO_REVIEW_META";
    private static final String E_REVIEW_META_CANCELED = "E_REVIEW_META_CANCELED";
    private static final String E_REVIEW_META_DATA_EMPTY = "E_REVIEW_META_DATA_EMPTY";

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
            // Results with any other request code are ignored, and a matching code does nothing
            // when no promise is pending.
            if (requestCode == REVIEW_META_REQUEST) {
                if (mPromise != null) {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        mPromise.reject(E_REVIEW_META_CANCELED, "react review meta was cancelled");
                    } else if (resultCode == Activity.RESULT_OK) {
                        Uri uri = intent.getData();

                        if (uri == null) {
                            mPromise.reject(E_REVIEW_META_DATA_EMPTY, "no review data found");
                        } else {
                            mPromise.resolve(uri.toString());
                        }
                    }

                    // The promise is cleared after every matching result, so a result code other
                    // than OK or CANCELED drops it without settling it.
                    mPromise = null;
                }
            }
        }
    };

    private static final int REVIEW_META_REQUEST = 20171206;

    public ReviewNaverBlogModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @ReactMethod
    public void navigateToReviewNaverBlogPost(String jsonString) {
        // getCurrentActivity returns the activity React Native currently holds, which can be null
        // when none is in the foreground.
        ReviewNaverBlogPostNavigateUtil.navigateToReviewNaverBlogPost(jsonString, getCurrentActivity());
    }

    @Override
    public String getName() {
        return "ReviewNaverBlogManager";
    }
}
