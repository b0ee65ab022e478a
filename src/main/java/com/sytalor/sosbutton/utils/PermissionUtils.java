/*
 * Wraps runtime permission checks and a few system queries for camera, storage and location. The
 * check methods return false for a null context and rely on hasPermission, which treats a
 * RuntimeException from ContextCompat as not granted. Background location counts as granted below
 * Android 10 (Q), where that permission does not exist. The class also opens system settings and
 * requests camera and storage access under request code 908.
 */
package com.sytalor.sosbutton.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {

    public static boolean hasCameraPermissions(Context context) {

        if (context == null) {
            return false;
        }

        boolean cameraPermission = hasPermission(context, Manifest.permission.CAMERA);
        boolean storagePermission = hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

        // Both permissions are required, so if either one is missing the result is false.
        return cameraPermission && storagePermission;
    }

    public static boolean hasBackgroundLocationPermission(Context context) {

        if (context == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // This returns true without checking foreground location, so callers that need both
            // should use hasAllLocationPermissions.
            return true;
        }

        return hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    public static boolean hasLocationPermission(Context context) {

        if (context == null) {
            return false;
        }

        boolean finePermission = hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarsePermission = hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Either precision is enough to count as having location access.
        return finePermission || coarsePermission;
    }

    public static boolean hasFineLocationPermission(Context context) {
                        
        if (context == null) {
            return false;
        }
        
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }            

    public static boolean hasAllLocationPermissions(Context context) {

        if (context == null) {
            return false;
        }

        boolean result = hasLocationPermission(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean backgroundPermission = hasPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            // On Q and later, background access is also required. For example, with fine granted
            // and background denied, the result is false on Android 11 but true on Android 9.
            result = result && backgroundPermission;
        }

        return result;
    }

    /**
     * Any RuntimeException from the check is swallowed and reported as false, which means not
     * granted.
     */
    private static boolean hasPermission(Context context, String permission) {
        boolean result = false;
        try {
            result = (androidx.core.content.ContextCompat.checkSelfPermission(
                    context, permission) == PackageManager.PERMISSION_GRANTED);
        } catch (RuntimeException e) {
            // nop
        }
        return result;
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        int code = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // 0 means the services are available
        return code == 0;
    }

    public static boolean isLocationEnabled(Context context) {

        if (context == null) {
            return false;
        }

        try {
            // Any mode other than off counts as enabled. A missing setting is printed and reported
            // as false.
            return Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE) != android.provider.Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void openSettings(Context context) {

        if (context == null) {
            return;
        }

        try {
            // FLAG_ACTIVITY_NEW_TASK allows this to start from a non-activity context. The intent
            // opens the general settings screen, not the app's own page. If no activity can handle
            // it, the exception is printed and swallowed.
            context.startActivity(new Intent()
                    .setAction(Settings.ACTION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestCameraPermissions(Activity activity) {

        if (activity == null) {
            return;
        }

        // The result arrives in the activity's onRequestPermissionsResult with request code 908,
        // so the handler must compare against this same literal.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 908);
    }
}
