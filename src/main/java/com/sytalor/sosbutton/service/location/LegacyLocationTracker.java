/*
 * start checks location permissions and then registers one listener on the GPS provider and one on
 * the network provider. Both deliver on the main looper to the shared LocationReporter, tagged
 * with their provider name. Listeners are created lazily and kept until stop unregisters them and
 * nulls the fields. Each registration logs whether its provider is enabled. Exceptions are written
 * to the repository instead of being thrown, so a failed GPS request still lets the network
 * request run.
 */
package com.sytalor.sosbutton.service.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.utils.PermissionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * LegacyLocationTracker — location tracking using the android.location.LocationManager
 * GPS and network providers.
 */
public class LegacyLocationTracker {

    /**
     * Formats the timestamps appended to every logged event.
     */
    final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy", Locale.UK);
    /**
     * Obtained once in the constructor and used by every provider query, request and removal.
     */
    private LocationManager locationManager;
    private LocationListener gpsListener;
    private LocationListener networkListener;
    private final Context context;
    private final SosRepository repository;

    /** Fetches the Location Manager instance and stores the context.  */
    public LegacyLocationTracker (Context context, SosRepository repository) {

        this.context = context;
        this.repository = repository;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    // Is GPS enabled
    private boolean hasGpsProvider() {

        // getProviders(true) lists only enabled providers, so this gives a second reading of GPS
        // availability next to isProviderEnabled. Both readings go into the request log line.
        List<String> providerList = locationManager.getProviders(true);
        return providerList.contains(LocationManager.GPS_PROVIDER);
    }

    // Is Network location enabled
    private boolean hasNetworkProvider() {

        List<String> providerList = locationManager.getProviders(true);
        return providerList.contains(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The tag is GPS_PROVIDER or NETWORK_PROVIDER, which LocationReporter uses, together with
     * accuracy, to classify the fix.
     */
    private void dispatchLocation(Location location, String provider) {

        if(location == null) return;
        LocationReporter.getInstance(context, repository).onLocation(location, provider);
    }

    @SuppressLint("MissingPermission")
    private void requestGpsUpdates() {

        // This repeats the check done in start. requestNetworkUpdates has no check of its own.
        if (!PermissionUtils.hasAllLocationPermissions(context)) return;

        // These two flags only feed the log line after the request. They do not stop a request to
        // a disabled provider.
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean gpsProvider = hasGpsProvider();

        try {

            // The "srt" event is logged only when the listener is first built. Repeated start
            // calls reuse the same listener.
            if(gpsListener == null) {
                gpsListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        dispatchLocation(location, LocationManager.GPS_PROVIDER);
                    }
                    // Status and enable/disable notifications are not acted on. Only new fixes are
                    // forwarded.
                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) { }
                    @Override
                    public void onProviderEnabled(String s) { }
                    @Override
                    public void onProviderDisabled(String s) { }
                };
                repository.saveEvent("srv | loc | srt | gps | " + sdf.format(new Date()));
            }

        }
        catch (Exception e) {

            repository.saveEvent("srv | loc | srt | gps " + sdf.format(new Date()) + " | e = " + e.toString());
            e.printStackTrace();
        }

        try {

            // GPS updates are limited to one per 15 s and moves of at least 10 m.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    15000L,//minTime in ms
                    10.0F,//minDistance in m - note 1 degree = 60nm ~ 111km
                    gpsListener, Looper.getMainLooper());

            // The log line records the enabled flag, then the listed-provider flag, then the time.
            repository.saveEvent("srv | loc | req | gps | " + gpsEnabled + " | " + gpsProvider + " | " + sdf.format(new Date()));
        }
        catch (Exception e) {

            repository.saveEvent("srv | loc | req | gps " + sdf.format(new Date()) + " | e = " + e.toString());
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    private void requestNetworkUpdates() {

        // No permission check here, so this relies on start having checked before calling.
        boolean nbsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean nbsProvider = hasNetworkProvider();

        // Unlike the GPS listener, this is built outside the try, so an exception here escapes
        // start.
        if(networkListener == null) {
            networkListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    dispatchLocation(location, LocationManager.NETWORK_PROVIDER);
                }
                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) { }
                @Override
                public void onProviderEnabled(String s) { }
                @Override
                public void onProviderDisabled(String s) { }
            };
            repository.saveEvent("srv | loc | srt | lbs | " + sdf.format(new Date()));
        }

        try {

            // A minimum distance of 0 m means network fixes are limited only by time, one per 30
            // s.
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    30000L,//minTime in ms
                    0.0F,// minDistance in m - note 1 degree = 60nm ~ 111km
                    networkListener, Looper.getMainLooper());

            repository.saveEvent("srv | loc | req | lbs | " + nbsEnabled + " | " + nbsProvider + " | " + sdf.format(new Date()));
        }
        catch (Exception e) {

            repository.saveEvent("srv | loc | req | lbs " + sdf.format(new Date()) + " | e = " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {

        super.finalize();
    }

    /** Subscribes to the GPS and network providers. */
    public void start() {

        if (!PermissionUtils.hasAllLocationPermissions(context)) return;

        requestGpsUpdates();
        requestNetworkUpdates();
    }

    /** Removes the updates of both providers. */
    public void stop() {

        try {

            // Each listener is removed only if it was created. Both fields are then cleared, so
            // the next start builds new listeners and logs "srt" again.
            if(networkListener != null) {

                locationManager.removeUpdates(networkListener);
            }
            if(gpsListener != null) {

                locationManager.removeUpdates(gpsListener);
            }
            networkListener = null;
            gpsListener = null;

            // This event uses the "gps" tag although it covers removal of both providers.
            repository.saveEvent("srv | loc | gps | " + sdf.format(new Date()));
        }
        catch (Exception e) {

            repository.saveEvent("srv | loc | gps " + sdf.format(new Date()) + " | e = " + e.toString());
            e.printStackTrace();
        }
    }
}
