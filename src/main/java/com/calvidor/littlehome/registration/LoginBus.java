/*
 * Holds one MainThreadBus for login events, apart from MainEventBus. Its subscribers are called on
 * the main thread.
 */
package com.calvidor.littlehome.registration;

import com.squareup.otto.Bus;
import com.calvidor.littlehome.MainThreadBus;

/**
 * Bus that delivers login and logout events.
 */
public final class LoginBus {

    private static final MainThreadBus BUS = new MainThreadBus(new Bus());

    public static MainThreadBus getInstance() {
        return BUS;
    }

    private LoginBus() {
    }
}
