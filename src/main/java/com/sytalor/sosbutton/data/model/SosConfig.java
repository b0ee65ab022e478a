/*
 * Holds per-tier counts and prices for three tiers, econom, lite and full, as plain public int
 * fields. An instance comes from fromSource, which copies the values from a DeviceCounters object,
 * or from defaults, which fills in fixed numbers. Callers read the fields directly. The values are
 * copied ints, so later changes to the source object do not reach an existing config.
 */
package com.sytalor.sosbutton.data.model;

public class SosConfig {
    /**
     * The econom fields are filled from the DeviceCounters getters named Free, so econom and free
     * name the same tier here.
     */
    public int economAlarm;

    public int liteAlarm;

    public int fullAlarm;

    public int economDevice;

    public int liteDevice;

    public int fullDevice;

    public int economCost;
    public int liteCost;
    public int fullCost;

    /**
     * Extra-device prices come from the DevicePrice getters, and defaults sets 50 for every tier.
     */
    public int economAddDevice;
    public int liteAddDevice;
    public int fullAddDevice;

    /**
     * Extra-alarm prices come from the AlarmPrice getters, and defaults sets 350 for every tier.
     */
    public int economAddAlarm;
    public int liteAddAlarm;
    public int fullAddAlarm;


    /**
     * Copies every value from the given counters; returns null when none are given.
     */
    public static SosConfig fromSource(DeviceCounters deviceCounters) {
        // A null source gives null, not defaults, so a caller that needs a usable config has to
        // fall back to defaults() itself.
        if (deviceCounters == null) return null;
        SosConfig config = new SosConfig();
        config.economAlarm = deviceCounters.getFreeAlarmsCount();
        config.liteAlarm = deviceCounters.getLiteAlarmsCount();
        config.fullAlarm = deviceCounters.getFullAlarmsCount();
        config.economDevice = deviceCounters.getFreeDevicesCount();
        config.liteDevice = deviceCounters.getLiteDevicesCount();
        config.fullDevice = deviceCounters.getFullDevicesCount();
        config.economCost = deviceCounters.getFreeAccountPrice();
        config.liteCost = deviceCounters.getLiteAccountPrice();
        config.fullCost = deviceCounters.getFullAccountPrice();
        config.economAddDevice = deviceCounters.getFreeDevicePrice();
        config.liteAddDevice = deviceCounters.getLiteDevicePrice();
        config.fullAddDevice = deviceCounters.getFullDevicePrice();
        config.economAddAlarm = deviceCounters.getFreeAlarmPrice();
        config.liteAddAlarm = deviceCounters.getLiteAlarmPrice();
        config.fullAddAlarm = deviceCounters.getFullAlarmPrice();
        return config;
    }

    /**
     * Built-in default values.
     */
    public static SosConfig defaults() {
        SosConfig config = new SosConfig();
        config.economAlarm = 1;
        config.liteAlarm = 3;
        config.fullAlarm = 10;
        config.economDevice = 1;
        config.liteDevice = 1;
        config.fullDevice = 1;
        // In these defaults the account prices ascend: free 199 < lite 299 < full 799.
        config.economCost = 199;
        config.liteCost = 299;
        config.fullCost = 799;
        config.economAddDevice = 50;
        config.liteAddDevice = 50;
        config.fullAddDevice = 50;
        config.economAddAlarm = 350;
        config.liteAddAlarm = 350;
        config.fullAddAlarm =350;
        return config;
    }

}
