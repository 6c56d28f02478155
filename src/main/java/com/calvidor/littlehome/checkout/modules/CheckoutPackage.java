/*
 * Hands CheckoutModule to React Native and supplies no view managers.
 */
package com.calvidor.littlehome.checkout.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CheckoutPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(
          ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();

    // Each call builds a new CheckoutModule, and that module's constructor registers the instance
    // with PaymentBus.
    modules.add(new CheckoutModule(reactContext));

    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // No native views come from this package.
    return Collections.emptyList();
  }

}
