/*
 * Subscribes to fused-provider location updates and forwards the first location of each delivered
 * batch to the shared LocationReporter. start checks location permissions, lazily builds the
 * client and callback, and then issues a high-accuracy request. Each stage writes a timestamped
 * event to the repository and catches its own exceptions. stop unregisters the callback and drops
 * both objects, so a later start builds fresh ones.
 */
package com.sytalor.sosbutton.service.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.utils.PermissionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FusedLocationTracker {

    private final Context context;
    private final SosRepository repository;
    final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy", Locale.UK);

    private FusedLocationProviderClient fusedClient;
    private LocationCallback locationCallback;

    public FusedLocationTracker(Context context, SosRepository repository) {

        this.context = context;
        this.repository = repository;
    }

    /**
     * The tag "fused_updates" equals neither GPS_PROVIDER nor NETWORK_PROVIDER, so
     * LocationReporter classifies these fixes by accuracy alone: 50 m or better counts as
     * GPS-grade, anything worse as network-grade.
     */
    private void dispatchLocation(Location location, String provider) {

        if(location == null) return;
        LocationReporter.getInstance(context, repository).onLocation(location, provider);
    }

    @SuppressLint("MissingPermission")
    public void start() {

        // Without the permissions, start returns at once and writes no event.
        if (!PermissionUtils.hasAllLocationPermissions(context)) return;

        try {

            if (fusedClient == null) {
                fusedClient = LocationServices.getFusedLocationProviderClient(context);
            }
            if (locationCallback == null) {
                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        List<Location> list = locationResult.getLocations();
                        // Only the first location of a batch is forwarded. An empty batch is
                        // ignored.
                        if (list.size() > 0) {
                            Location location = list.get(0);
                            dispatchLocation(location, "fused_updates");
                        }
                    }
                };
            }

            repository.saveEvent("srv | loc | srt | fused " + sdf.format(new Date()));

        }
        catch (Exception e) {

            repository.saveEvent("srv | loc | srt | fused " + sdf.format(new Date()) + " | e = " + e.toString());
            e.printStackTrace();
        }

        // This block runs even if the setup block failed. A still-null fusedClient then throws
        // here, and the catch below logs it.
        try {

            LocationRequest request = LocationRequest.create();
            // Asks for an update every 15 s, accepts them as often as every 7.5 s, and suppresses
            // moves under 10 m.
            request.setInterval(15000L);
            request.setFastestInterval(7500L);
            request.setSmallestDisplacement(10.0F);
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // The main looper puts the callback, and so LocationReporter.onLocation, on the main
            // thread.
            fusedClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
            repository.saveEvent("srv | loc | req | fused " + sdf.format(new Date()));
        }
        catch (Exception e) {

            repository.saveEvent("srv | loc | req | fused " + sdf.format(new Date()) + " | e = " + e.toString());
            e.printStackTrace();
        }
    }

    public void stop() {

        try {

            if (fusedClient != null && locationCallback != null) {

                // Clearing both fields makes the next start build a new client and callback. The
                // stop event is logged even when nothing was registered.
                fusedClient.removeLocationUpdates(locationCallback);
                fusedClient = null;
                locationCallback = null;
            }

            repository.saveEvent("srv | loc | stp | fused " + sdf.format(new Date()));
        }
        catch (Exception e) {

            repository.saveEvent("srv | loc | stp | fused " + sdf.format(new Date()) + " | e = " + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {

        super.finalize();
    }
}
