/*
 * Lets JavaScript report the current screen name, relayed as an in-process local broadcast to
 * receivers registered for the set-screen-name action.
 */
package com.calvidor.littlehome.modules;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SetScreenModule extends ReactContextBaseJavaModule {
  private ReactContext mReactContext;
  public SetScreenModule(ReactApplicationContext reactContext) {
    super(reactContext);
    mReactContext = reactContext;
  }

  @ReactMethod
  public void setScreenName(String screenName) {
    // Local broadcasts stay within this app; if no receiver is registered, the name is dropped.
    LocalBroadcastManager.getInstance(mReactContext)
        .sendBroadcast(new Intent("set-screen-name").putExtra("screenName", screenName));
  }

  @Override
  public String getName() {
    return "SetScreenManager";
  }
}
