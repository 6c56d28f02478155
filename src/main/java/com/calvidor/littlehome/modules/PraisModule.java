package com.calvidor.littlehome.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * JavaScript reaches this module as PraisManager. It has no methods.
 */
public class PraisModule extends ReactContextBaseJavaModule {
  public PraisModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "PraisManager";
  }
}
