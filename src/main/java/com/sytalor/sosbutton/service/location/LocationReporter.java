/*
 * Holds the last accepted fix and gates each incoming location before it is uploaded and
 * broadcast. onLocation runs shouldAccept, which weighs the new fix against the last accepted one
 * by provider tag, a 50 m accuracy threshold, distance and elapsed seconds. shouldAccept logs an
 * accept or reject event with its reason. An accepted fix replaces the stored position, provider,
 * accuracy and time, starts an upload counted in pendingCount, and sends a local broadcast. The
 * composite of upload subscriptions is cleared whenever the count of unfinished uploads falls to
 * zero.
 */
package com.sytalor.sosbutton.service.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.sytalor.sosbutton.core.SosRepository;
import com.sytalor.sosbutton.response.ApiResponse;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/** Singleton that filters incoming locations, uploads the accepted ones and broadcasts them.  */
public class LocationReporter {

    final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy", Locale.UK);
    private CompositeDisposable disposables;
    private Context context;
    private SosRepository repository;
    /**
     * Counts uploads that have started and not yet reported success or error.
     */
    private AtomicInteger pendingCount;
    private LatLng lastLatLng;
    private String lastProvider;
    /**
     * Starts at 100 m, above the 50 m threshold, so nothing counts as a GPS-grade previous fix
     * before the first acceptance.
     */
    private double accuracy;
    /**
     * In seconds. It starts at 0, so the first timeDiff is the whole current epoch time in
     * seconds.
     */
    private long lastTime;
    private static volatile LocationReporter instance;

    public LocationReporter(Context context, SosRepository repository) {

        accuracy = 100;

        this.context = context;
        this.repository = repository;
        disposables = new CompositeDisposable();
        pendingCount = new AtomicInteger();
    }

    /** Appends disposable to disposables.  */
    private synchronized void addDisposable(Disposable disposable) {
        pendingCount.incrementAndGet();
        disposables.add(disposable);
    }

    /** Disposes of all disposables ever attached to disposables.  */
    private void disposeComposite() {
        try {
            if (disposables != null) {
                if (!disposables.isDisposed()) {
                    disposables.clear();
                }
            }
        }
        catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
     * Only the context and repository from the first call are kept. The arguments of later calls are
     * ignored.
     */
    public static LocationReporter getInstance(Context context, SosRepository repository){

        // Double-checked locking: the volatile field is read once without the lock, and read again
        // inside the lock before the single instance is created.
        LocationReporter localInstance = instance;
        if(localInstance == null) {
            synchronized (LocationReporter.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new LocationReporter(context, repository);
                }
            }
        }
        return localInstance;
    }

    /** Decides whether the supplied location is accepted and logs the decision.  */
    private synchronized boolean shouldAccept(Location location, String provider) {

        // Seconds from the device clock. timeDiff compares it with lastTime, which may hold a fix
        // time or a clock time.
        long timeNow = System.currentTimeMillis() / 1000;
        long timeDiff = timeNow - lastTime;
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // A fix without accuracy is treated as 100 m, which makes it coarse.
        double accuracyCoarse = 100; if(location.hasAccuracy()) accuracyCoarse = location.getAccuracy();
        boolean gpsCoarse = accuracyCoarse <= 50;
        boolean gpsCoarseLast = accuracy <= 50;
        // fromGps and fromLbs can both be true. A GPS fix at 80 m is both, and so is a network fix
        // at 30 m. A fused fix is exactly one of the two, depending on accuracy.
        boolean fromGps = (provider.equals(LocationManager.GPS_PROVIDER) || gpsCoarse);
        boolean fromLbs = (provider.equals(LocationManager.NETWORK_PROVIDER) || !gpsCoarse);
        boolean lastFromGps = ((lastProvider != null && lastProvider.equals(LocationManager.GPS_PROVIDER)) || gpsCoarseLast);

        String locData =
                " | t = " + location.getTime()
                + " | l = [" + location.getLatitude() + ", " + location.getLongitude() + "]";

        if(location.hasAccuracy())
            locData += " | ac = " + location.getAccuracy();

        if(location.hasSpeed())
            locData += " | s = " + location.getSpeed();

        if (location.hasSpeed() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
            locData += " | ac_s = " + location.getSpeedAccuracyMetersPerSecond();

        if(location.hasAltitude())
            locData += " | al = " + location.getAltitude();

        // filter for accuracy etc
        double distance;
        // With no previous accepted fix, the location falls through to acceptance with distance 0.
        if(lastLatLng != null && lastProvider != null) {

            // Exact coordinate equality rejects the fix whatever its provider or accuracy.
            if(lastLatLng.latitude == latLng.latitude && lastLatLng.longitude == latLng.longitude) {

                // Resetting lastTime on this rejection restarts the 30 s window checked for
                // network-grade fixes.
                lastTime = timeNow;
                distance = 0;

                repository.saveEvent("srv | loc | ign1 | " + sdf.format(new Date()) + " | " + provider
                        + " | equ | dist = " + distance + " | dif = " + timeDiff + " | loc = " + locData
                        + " | g " + gpsCoarse + " | lg " + gpsCoarseLast
                        + " | gp " + fromGps + " | lp " + fromLbs + " | lgp " + lastFromGps);

                return false;
            }
            // The provider string only labels this temporary Location. distanceTo returns metres.
            Location last = new Location(provider);
            last.setLatitude(lastLatLng.latitude);
            last.setLongitude(lastLatLng.longitude);
            distance = last.distanceTo(location);

            // Example: the last fix was GPS and the new one is at 15 m accuracy, 6 m away. Both
            // GPS-grade tests hold and 6 < 10, so it is dropped. At 12 m away it fails this test,
            // and fromLbs is false, so it is accepted.
            if(fromGps && lastFromGps && distance < 10) {

                lastTime = timeNow;

                repository.saveEvent("srv | loc | ign2 | " + sdf.format(new Date()) + " | " + provider
                        + " | gps_flt_dst | dist = " + distance + " | dif = " + timeDiff + " | loc = " + locData
                        + " | g " + gpsCoarse + " | lg " + gpsCoarseLast
                        + " | gp " + fromGps + " | lp " + fromLbs + " | lgp " + lastFromGps);

                return false;
            } else if (fromLbs) {
                // Example: the last fix was GPS at 8 m. A network fix at 60 m arriving 20 s later
                // is dropped here, because 20 < 30, however far it has moved.
                if(lastFromGps) {
                    if(timeDiff < 30) {

                        repository.saveEvent("srv | loc | ign3 | " + sdf.format(new Date()) + " | " + provider
                                + " | lbs_flt_time | dist = " + distance + " | dif = " + timeDiff + " | loc = " + locData
                                + " | g " + gpsCoarse + " | lg " + gpsCoarseLast
                                + " | gp " + fromGps + " | lp " + fromLbs + " | lgp " + lastFromGps);

                        return false;
                    }
                }
                else if (distance < 500) {

                    // Example: the last fix was network at 120 m. A new fix 300 m away is dropped
                    // because 300 < 500. At 600 m it is accepted. This also drops an 80 m GPS fix,
                    // since that fix counts as network-grade.
                    repository.saveEvent("srv | loc | ign4 | " + sdf.format(new Date()) + " | " + provider
                            + " | lbs_flt_dst | dist = " + distance + " | dif = " + timeDiff + " | loc = " + locData
                            + " | g " + gpsCoarse + " | lg " + gpsCoarseLast
                            + " | gp " + fromGps + " | lp " + fromLbs + " | lgp " + lastFromGps);

                    return false;
                }
            }
        }
        else distance = 0;

        // Reached by the first fix and by every fix that no filter rejected.
        repository.saveEvent("srv | loc | rcvd | " + sdf.format(new Date()) + " | " + provider
                + " | dist = " + distance + " | dif = " + timeDiff + " | loc = " + locData
                + " | g " + gpsCoarse + " | lg " + gpsCoarseLast
                + " | gp " + fromGps + " | lp " + fromLbs + " | lgp " + lastFromGps);

        return true;
    }

    private void onSaveSuccess(ApiResponse response) throws Exception {

        // Success and error both release, so a failed upload still lowers the count.
        releasePending();
    }

    private void onSaveError(Throwable throwable) throws Exception {

        releasePending();
    }

    private synchronized void releasePending() {

        // Example: two uploads in flight give a count of 2. The first to finish leaves 1 and
        // nothing is cleared. The second brings it to 0, and the composite is emptied.
        if(pendingCount.decrementAndGet() == 0) {

            // clear disposes the held subscriptions but leaves the composite usable for later
            // uploads.
            disposables.clear();
        }
    }

    public LatLng getLastLatLng() {
        return lastLatLng;
    }

    public double getAccuracy() {
        return accuracy;
    }

    /**
     * In seconds, not milliseconds.
     */
    public long getLastTime() {
        return lastTime;
    }

    @Override
    protected void finalize() throws Throwable {

        // Disposes any upload subscriptions still held when this object is collected.
        disposeComposite();
        super.finalize();
    }

    /** Accepts supplied location based on accuracy, updates last location. */
    public synchronized void onLocation(Location location, String provider) {

        if(!shouldAccept(location, provider)) return;

        lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        lastProvider = provider;
        // Accepted fixes set lastTime from the fix's own time in seconds, while rejections set it
        // from the device clock. A fix without accuracy counts as 100 m, as in shouldAccept.
        accuracy = location.hasAccuracy() ? location.getAccuracy() : 100;
        lastTime = location.getTime() / 1000;

        // The upload runs on the io scheduler. Its result is handled on the main thread, where the
        // pending count is released.
        addDisposable(repository.uploadLocation(location)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        this::onSaveSuccess,
                        this::onSaveError
                )
        );

        try {
            // The broadcast uses LocalBroadcastManager, so it reaches only receivers registered in
            // this app. A failure is printed and does not undo the upload.
            Intent intent = new Intent("com.sytalor.sosbutton.LocationReceived");
            intent.putExtra("lat", location.getLatitude());
            intent.putExtra("lon", location.getLongitude());
            // This is the raw reported accuracy, not the 100 m default stored in the accuracy
            // field.
            intent.putExtra("accuracy", location.getAccuracy());
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
        catch (Exception e) { e.printStackTrace(); }
    }
}
