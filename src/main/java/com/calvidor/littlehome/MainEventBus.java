package com.calvidor.littlehome;

import com.squareup.otto.Bus;

/**
 * App-wide bus; MainActivity registers on it and web view clients post to it.
 */
public final class MainEventBus {

    private static final MainThreadBus BUS = new MainThreadBus(new Bus());

    public static MainThreadBus getInstance() {
        return BUS;
    }

    private MainEventBus() {
    }
}
