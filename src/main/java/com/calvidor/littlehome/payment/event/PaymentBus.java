/*
 * Holds one process-wide MainThreadBus wrapping an Otto Bus, handed out by getInstance; the
 * private constructor prevents any other instance.
 */
package com.calvidor.littlehome.payment.event;

import com.squareup.otto.Bus;
import com.calvidor.littlehome.MainThreadBus;

/**
 * Bus that delivers payment-related messages.
 */
public final class PaymentBus {

    private static final MainThreadBus BUS = new MainThreadBus(new Bus());

    public static MainThreadBus getInstance() {
        return BUS;
    }

    private PaymentBus() {}
}
