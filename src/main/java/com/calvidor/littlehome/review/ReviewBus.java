/*
 * Holds one process-wide MainThreadBus wrapping an Otto Bus; the private constructor prevents
 * instances.
 */
package com.calvidor.littlehome.review;

import com.squareup.otto.Bus;
import com.calvidor.littlehome.MainThreadBus;

public final class ReviewBus {
    private static final MainThreadBus BUS = new MainThreadBus(new Bus());
    public static MainThreadBus getInstance() {
        return BUS;
    }
    private ReviewBus() {
    }
}
