/*
 * Process-wide holder that starts and stops a FusedLocationTracker and a LegacyLocationTracker
 * once location permission is available, logging each step through SosRepository.logEvent.
 * getInstance creates the single instance with double-checked locking, and the constructor calls
 * initServices at once. initServices creates the trackers only when permission is granted and then
 * calls startUpdates. Without permission it returns before starting anything and the trackers stay
 * null, so initServices has to be called again after permission is granted.
 */
package com.sytalor.sosbutton.core;

import android.content.Context;

import com.sytalor.sosbutton.service.location.FusedLocationTracker;
import com.sytalor.sosbutton.service.location.LegacyLocationTracker;

public class LocationTracker {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile LocationTracker instance = null;
    private SosRepository state;
    private Context context;
    private LegacyLocationTracker serviceUpdater;
    private FusedLocationTracker locationUpdater;
    private boolean initialized;

    LocationTracker(SosRepository state) {
        this.state = state;
        this.context = state.getContext();

        initServices();
        this.state.logEvent("loc | srv | init");
    }

    /**
     * Only the first call's state is used; later arguments are ignored once the instance exists.
     */
    public static LocationTracker getInstance(SosRepository state) {
        LocationTracker localInstance;

        if ((localInstance = instance) == null) {
            synchronized (LocationTracker.class) {
                if ((localInstance = instance) == null) {
                    instance = localInstance = new LocationTracker(state);
                }
            }
        }

        return localInstance;
    }

    public synchronized void initServices() {
        try {
            if (! state.hasLocationPermission()) {
                state.logEvent("loc | srv | no_loc_per");
                return;
            } else {
                // initialized keeps the trackers from being created twice, but every call that
                // passes the permission check still calls startUpdates on them.
                if (! initialized) {
                    locationUpdater = new FusedLocationTracker(context, state);
                    serviceUpdater = new LegacyLocationTracker(context, state);

                    initialized = true;

                    state.logEvent("loc | srv | init");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            state.logEvent("loc | srv | init_loc_prd e = " + e.toString());
        }

        // Also reached when tracker creation threw, in which case any tracker already created is
        // started.
        startUpdates();
    }

    public void startUpdates() {
        try {
            if (locationUpdater != null) locationUpdater.start();
            if (serviceUpdater != null) serviceUpdater.start();

            state.logEvent("loc | srv | srt_upd_loc");
        } catch (SecurityException e) {
            e.printStackTrace();
            state.logEvent("loc | srv | srt_upd_loc 1 e = " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            state.logEvent("loc | srv | srt_upd_loc 2 e = " + e.toString());
        }
    }

    public void stopUpdates() {
        try {
            if (locationUpdater != null) locationUpdater.stop();
            if (serviceUpdater != null) serviceUpdater.stop();

            state.logEvent("loc | srv | stp_upd_loc");
        } catch (Exception e) {
            state.logEvent("loc | srv | stp_upd_loc e = " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        state.logEvent("loc | srv | fin");

        state = null;

        stopUpdates();

        super.finalize();
    }
}
