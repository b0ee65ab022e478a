/*
 * Collects app, device, screen, locale and ROM details into one Gson JsonObject. The language code
 * comes from LocaleUtils.getLanguageCode and the ROM details from OSUtils.getRom. All the work
 * runs inside one try block. If anything throws, filling stops at that point and the caller gets
 * the partly filled object, never null.
 */
package com.sytalor.sosbutton.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.gson.JsonObject;
import com.sytalor.sosbutton.R;

public class DeviceInfo {

    public static JsonObject buildDeviceInfo(Context context) {
        JsonObject result = new JsonObject();
        try {
            // These three values are fixed literals, so they must be edited by hand to match each
            // release.
            result.addProperty("is_hms", Boolean.FALSE);
            result.addProperty("version_code", 105);
            result.addProperty("version_name", "1.4.2");
            result.addProperty("device", Build.DEVICE);
            result.addProperty("vendor", Build.MANUFACTURER);
            result.addProperty("model", Build.MODEL);
            result.addProperty("os_version", Build.VERSION.SDK_INT);
            // Both layout_dpi and isTablet are resource values, so they depend on which qualified
            // resource set the system picks for the current configuration.
            result.addProperty("layout_dpi", context.getResources().getInteger(R.integer.layout_dpi));

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            result.addProperty("height_pixels", displayMetrics.heightPixels);
            result.addProperty("width_pixels", displayMetrics.widthPixels);
            result.addProperty("density", displayMetrics.density);
            result.addProperty("density_dpi", displayMetrics.densityDpi);

            boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
            result.addProperty("is_tablet", isTablet);
            result.addProperty("lang", LocaleUtils.getLanguageCode(context));

            JsonObject romInfo = new JsonObject();
            // When getRom returns null, "rom" is still written as an empty object. Version fields
            // that are null are left out instead of being written as JSON null.
            OSUtils.ROM rom = OSUtils.getRom();
            if (rom != null) {
                romInfo.addProperty("rom", rom.toString());
                if (rom.getVersion() != null) {
                    romInfo.addProperty("rom_version", rom.getVersion());
                }
                if (rom.getVersionName() != null) {
                    romInfo.addProperty("rom_version_name", rom.getVersionName());
                }
                if (rom.getVersionCode() != null) {
                    romInfo.addProperty("rom_version_code", rom.getVersionCode());
                }
            }
            result.add("rom", romInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
