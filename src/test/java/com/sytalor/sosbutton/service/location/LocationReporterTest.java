package com.sytalor.sosbutton.service.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.sytalor.sosbutton.core.LocationTracker;
import com.sytalor.sosbutton.lifecycle.PresenterTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Fixes from Android's location providers, through the fused and legacy trackers, to the server and the map screens. */
public class LocationReporterTest extends PresenterTest {

    private static final String PHONE = "+380501234567";

    @Test
    public void aFixIsUploadedOnceAndBroadcastUntilTrackingStops() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        login(PHONE); // signing in starts tracking
        List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("com.sytalor.sosbutton.LocationReceived"));
        LocationManager manager = app.getSystemService(LocationManager.class);
        assertEquals(2, shadowOf(manager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        long now = System.currentTimeMillis();
        // the fused and the legacy tracker both hear it; the second copy is a repeat
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 50.45, 8, now));
        waitFor(() -> server.snapshot(PHONE).getAsJsonArray("locations").size() == 1 && got.size() == 1);
        JsonObject sent = server.snapshot(PHONE).getAsJsonArray("locations").get(0).getAsJsonObject();
        assertEquals(50.45, sent.get("lat").getAsDouble(), 1e-9);
        assertEquals(now / 1000, sent.get("time").getAsLong());
        assertEquals(8, sent.get("accuracy").getAsDouble(), 1e-6);
        assertEquals(50.45, got.get(0).getDoubleExtra("lat", 0), 1e-9);
        assertEquals(30.52, got.get(0).getDoubleExtra("lon", 0), 1e-9);

        LocationTracker.getInstance(repository()).stopUpdates();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theFilterDropsRepeatsSmallMovesAndCoarseFixesThatAddNothing() {
        LocationReporter reporter = LocationReporter.getInstance(app, repository());
        String gps = LocationManager.GPS_PROVIDER, network = LocationManager.NETWORK_PROVIDER;
        assertTrue(accepted(reporter, gps, 50.45, 10, 60));          // the first fix
        assertTrue(accepted(reporter, network, 50.46, 200, 0));      // coarse, 60 s after a GPS fix
        assertFalse(accepted(reporter, network, 50.462, 300, 0));    // coarse, 220 m from a coarse fix
        assertTrue(accepted(reporter, network, 50.47, 310, 0));      // coarse, 1.1 km from a coarse fix
        assertFalse(accepted(reporter, gps, 50.47, 11, 0));          // the same place again
        assertTrue(accepted(reporter, gps, 50.48, 12, 0));           // GPS after a coarse fix
        assertFalse(accepted(reporter, "fused_updates", 50.48003, 20, 0)); // GPS-grade, 3 m on
        assertTrue(accepted(reporter, "fused_updates", 50.4802, 21, 0));   // GPS-grade, 22 m on
        assertFalse(accepted(reporter, network, 50.5, 400, 0));      // coarse, soon after a GPS-grade fix
        assertFalse(accepted(reporter, "fused_updates", 50.51, 80, 0)); // 80 m counts as coarse
    }

    /** Feeds a fix as the trackers do; a fix is taken when the reporter keeps its accuracy. */
    private static boolean accepted(LocationReporter reporter, String provider, double lat, float accuracy, long ageSeconds) {
        reporter.onLocation(fix(provider, lat, accuracy, System.currentTimeMillis() - ageSeconds * 1000), provider);
        return reporter.getAccuracy() == accuracy;
    }

    private static Location fix(String provider, double lat, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(30.52);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }
}
