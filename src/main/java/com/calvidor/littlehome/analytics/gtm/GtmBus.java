/*
 * Holds the single process-wide MainThreadBus, built around an Otto Bus, that GTM push events are
 * posted on.
 */
package com.calvidor.littlehome.analytics.gtm;

import com.squareup.otto.Bus;
import com.calvidor.littlehome.MainThreadBus;

public final class GtmBus {

    private static final MainThreadBus BUS = new MainThreadBus(new Bus());

    public static MainThreadBus getInstance() {
        return BUS;
    }

    private GtmBus() {
    }
}
