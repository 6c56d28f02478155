/*
 * Exposes native helpers to JavaScript as BaseManager: leaving or resetting the activity stack,
 * Segment analytics calls, event logging, and device push data sent back as an event. A listener
 * registered in the constructor settles the one pending promise in mPromise when an activity
 * result carries BASE_REQUEST. Most methods act on getCurrentActivity(), which is null when no
 * activity is in front.
 */
package com.calvidor.littlehome.modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.segment.analytics.Analytics;
import com.segment.analytics.Traits;
import com.calvidor.littlehome.App;
import com.calvidor.littlehome.ann_user.model.User;
import com.calvidor.littlehome.helper.CustomProperties;
import com.calvidor.littlehome.main.MainActivity;
import com.calvidor.littlehome.push_notification.MyFirebaseInstanceIDService;
import com.calvidor.littlehome.utils.BaseUtil;

@ReactModule(name = "BaseManager")
public class BaseModule extends ReactContextBaseJavaModule {

  private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
  private static final String E_FAILED_TO_BASE = "E_FAILED_TO_BASE";
  private static final String E_BASE_CANCELED = "E_BASE_CANCELED";
  private static final String E_BASE_DATA_EMPTY = "E_BASE_DATA_EMPTY";
  /**
   * Results with any other request code are ignored by the listener.
   */
  private static final int BASE_REQUEST = 20171206;
  private Promise mPromise;

  private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
      if (requestCode != BASE_REQUEST) {
        return;
      }
      if (mPromise != null) {
        if (resultCode == Activity.RESULT_CANCELED) {
          mPromise.reject(E_BASE_CANCELED, "react review meta was cancelled");
        } else if (resultCode == Activity.RESULT_OK) {
          Uri resultData = data.getData();
          // An OK result resolves with the returned URI as a string; a missing URI rejects
          // instead.
          if (resultData == null) {
            mPromise.reject(E_BASE_DATA_EMPTY, "no review data found");
          } else {
            mPromise.resolve(resultData.toString());
          }
        }
        // Cleared for every matching result, so a result code other than OK or CANCELED drops the
        // promise unsettled.
        mPromise = null;
      }
    }
  };

  public BaseModule(ReactApplicationContext reactContext) {
    super(reactContext);
    reactContext.addActivityEventListener(mActivityEventListener);
  }

  @ReactMethod
  public void dismissPresentedViewController() {
    // With no current activity, runOnUiThread throws a NullPointerException, which the catch turns
    // into a rejection of any pending promise.
    final Activity activity = getCurrentActivity();
    try {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Posted to the UI thread because React methods are called off the main thread.
          activity.onBackPressed();
        }
      });

    } catch (Exception e) {
      if (mPromise != null) {
        mPromise.reject(E_FAILED_TO_BASE, e);
      }
      mPromise = null;
    }
  }

  @ReactMethod
  public void popToRootViewController() {
    final Activity activity = getCurrentActivity();
    if (activity == null) {
      return;
    }
    final Intent intent = new Intent(activity, MainActivity.class);
    // CLEAR_TOP pops every activity above an existing MainActivity; finish() then closes the
    // calling activity too.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
    activity.finish();
  }

  @ReactMethod
  public void setCodepushVersion(final Integer reactTag, String codepushVersion) {
    Activity activity = getCurrentActivity();
    User user = App.getInstance().getUser();
    // Only signed-in users are identified, keyed by their id as a string; the track call below
    // runs for every user.
    if (user.isAuthenticated()) {
      Traits traits = new Traits();
      traits.putValue("codepushVersion", codepushVersion);
      Analytics.with(activity).identify(String.valueOf(user.id), traits, null);
    }
    CustomProperties customProperties = new CustomProperties();
    customProperties.putValue("codepushVersion", codepushVersion);
    Analytics.with(activity).track("codepushVersion", customProperties);
  }

  @ReactMethod
  public void logEvent(String event, String props) {
    BaseUtil.logEvent(event, props, getCurrentActivity());
  }

  @ReactMethod
  public void getDeviceInfo() {
    String registrationId = MyFirebaseInstanceIDService.getInstance().getRegistrationId();
    int deviceModelId = MyFirebaseInstanceIDService.getInstance().getDeviceModelId();
    WritableMap deviceInfo = Arguments.createMap();
    deviceInfo.putString("registrationId", registrationId);
    deviceInfo.putInt("deviceModelId", deviceModelId);

    Log.d("DEVICE_TEST", "DEVICE_TEST_" + registrationId);
    Log.d("DEVICE_TEST", "DEVICE_TEST_" + String.valueOf(deviceModelId));

    // The map is emitted as a global DeviceEvent rather than returned, so JavaScript must listen
    // for that event to get the data.
    getReactApplicationContext()
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit("DeviceEvent", deviceInfo);

  }

  @Override
  public String getName() {
    // Must equal the @ReactModule name above.
    return "BaseManager";
  }
}
