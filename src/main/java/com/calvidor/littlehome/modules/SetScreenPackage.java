/*
 * Hands React Native one SetScreenModule per application context and no view managers.
 */
package com.calvidor.littlehome.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SetScreenPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // SetScreenModule keeps this context to send its local broadcasts.
    return Arrays.<NativeModule>asList(new SetScreenModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // An empty immutable list, since SetScreenModule adds no native views.
    return Collections.emptyList();
  }
}
