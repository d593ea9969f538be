/*
 * Static front for a single MainThreadBus created when the class loads. register, unregister and
 * post all forward to that one instance, so every subscriber shares the same bus.
 */
package com.synovo.framework.helper;

import com.synovo.framework.base.MainThreadBus;

/**
 * The one bus of the app.
 */
public class BusProvider {

    private static final MainThreadBus bus = new MainThreadBus();

    public static void register(Object obj) {
        bus.register(obj);
    }

    public static void unregister(Object obj) {
        bus.unregister(obj);
    }

    public static void post(Object event) {
        bus.post(event);
    }
}
