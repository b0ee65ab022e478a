// Stand-in for Google Play services' FusedLocationProviderClient: hands on to Android's LocationManager (GPS and network).
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    public FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Registers one listener on the GPS and network providers; each fix reaches the callback as a
     * LocationResult of one location. A provider the device lacks is skipped.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationManager manager = manager();
        if (manager == null) return Tasks.forException(new IllegalStateException("No LocationManager"));
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each GPS or network fix is passed on alone and unmerged, where Play services
                // fuses its sources.
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        boolean registered = false;
        Exception failure = null;
        for (String provider : PROVIDERS) {
            try {
                // Only the interval and smallest displacement reach LocationManager; priority and
                // fastest interval are ignored, unlike Play services, which honors them.
                manager.requestLocationUpdates(provider, request.getInterval(),
                        request.getSmallestDisplacement(), listener,
                        looper != null ? looper : Looper.getMainLooper());
                registered = true;
            } catch (IllegalArgumentException | SecurityException e) {
                failure = e;
            }
        }
        if (!registered) return Tasks.forException(failure);
        listeners.put(callback, listener);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        LocationManager manager = manager();
        if (listener != null && manager != null) manager.removeUpdates(listener);
        return Tasks.forResult(null);
    }

    /** The newer of the providers' last known fixes, or null when neither has one. */
    public Task<Location> getLastLocation() {
        // The newest raw provider fix takes the place of Play services' fused last location.
        LocationManager manager = manager();
        Location best = null;
        if (manager != null) {
            for (String provider : PROVIDERS) {
                try {
                    Location l = manager.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
                } catch (IllegalArgumentException | SecurityException e) {
                    // provider missing or not allowed: skipped
                }
            }
        }
        return Tasks.forResult(best);
    }
}
