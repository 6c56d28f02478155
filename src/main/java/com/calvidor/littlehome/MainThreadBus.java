package com.calvidor.littlehome;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Delivers through the wrapped bus on the main thread; a post from another thread is handed to
 * the main looper.
 */
public class MainThreadBus extends Bus {

    private final Bus bus;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadBus(Bus bus) {
        super(ThreadEnforcer.ANY);
        this.bus = bus;
    }

    @Override
    public void register(Object object) {
        bus.register(object);
    }

    @Override
    public void unregister(Object object) {
        bus.unregister(object);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bus.post(event);
                }
            });
        }
    }
}
