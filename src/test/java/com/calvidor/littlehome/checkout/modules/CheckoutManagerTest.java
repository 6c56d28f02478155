/*
 * Checks that calling closeCheckoutSteps on the native module registered as "CheckoutManager" in
 * the current React context posts exactly one ClosePaymentEvent on the PaymentBus. The test
 * subscribes itself to the bus and counts deliveries in a field. It unregisters in a finally
 * block, so a throwing call cannot leave it subscribed for later tests.
 */
package com.calvidor.littlehome.checkout.modules;

import com.calvidor.littlehome.MainApplication;
import com.calvidor.littlehome.main.MainActivity;
import com.calvidor.littlehome.payment.event.ClosePaymentEvent;
import com.calvidor.littlehome.payment.event.PaymentBus;
import com.squareup.otto.Subscribe;

import littlehome.host.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CheckoutManagerTest {
    /**
     * Deliveries counted by onClosePayment; the assertion expects exactly 1, so a duplicate post
     * also fails.
     */
    private int closed;

    @Subscribe
    public void onClosePayment(ClosePaymentEvent event) {
        closed++;
    }

    @Test
    public void closeCheckoutStepsPostsClosePaymentEvent() throws Exception {
        Backend.shared();
        // MainActivity is started before the module is looked up in the current React context.
        Robolectric.buildActivity(MainActivity.class).setup();
        PaymentBus.getInstance().register(this);
        try {
            ((CheckoutModule) ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                    .getReactInstanceManager().getCurrentReactContext().getNativeModule("CheckoutManager"))
                    .closeCheckoutSteps();
        } finally {
            PaymentBus.getInstance().unregister(this);
        }
        assertEquals(1, closed);
    }
}
