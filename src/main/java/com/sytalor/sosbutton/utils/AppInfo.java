package com.sytalor.sosbutton.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppInfo {

    /**
     * The label from the manifest, as the launcher shows it. Returns null for a null context.
     */
    public static String getAppName(Context context) {
        if (context == null) {
            return null;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info.loadLabel(context.getPackageManager()).toString();
    }
}
