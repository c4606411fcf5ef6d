/*
 * Shares one Otto event bus through getInstance, so that objects register for events and post them
 * on the same bus. A failure to register or unregister is reported to Crashlytics and is not
 * rethrown.
 */
package com.garmerex.arc.lib.helper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class BusHelper {

    private static BusHelper instance = new BusHelper();
    private final Bus BUS;

    private BusHelper() {
        // ThreadEnforcer.ANY lets register, unregister and post be called from any thread.
        BUS = new Bus(ThreadEnforcer.ANY);
    }

    public static BusHelper getInstance() {
        if (instance == null) {
            instance = new BusHelper();
        }
        return instance;
    }

    public void register(Object object) {
        try {
            BUS.register(object);
        } catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void unregister(Object object) {
        try {
            BUS.unregister(object);
        } catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Unlike register and unregister, exceptions thrown by the bus here reach the caller.
     */
    public void post(Object object) {
        BUS.post(object);
    }
}
