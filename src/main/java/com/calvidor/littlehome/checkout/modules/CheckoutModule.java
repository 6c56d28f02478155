/*
 * Exposes a React Native module named CheckoutManager whose closeCheckoutSteps call posts a
 * ClosePaymentEvent on the shared PaymentBus. Each instance also registers itself with that bus
 * when it is constructed.
 */
package com.calvidor.littlehome.checkout.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.calvidor.littlehome.payment.event.ClosePaymentEvent;
import com.calvidor.littlehome.payment.event.PaymentBus;

public class CheckoutModule extends ReactContextBaseJavaModule {
  private ReactContext mReactContext;
  public CheckoutModule(ReactApplicationContext reactContext) {
    super(reactContext);
    mReactContext = reactContext;
    PaymentBus.getInstance().register(this);
  }

  @ReactMethod
  public void closeCheckoutSteps() {
    PaymentBus.getInstance().post(new ClosePaymentEvent());
  }

  @Override
  public String getName() {
    // JavaScript reaches this module under this name.
    return "CheckoutManager";
  }
}
