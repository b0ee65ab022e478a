package com.sytalor.sosbutton.data.model;

/**
 * Plain holder with public mutable fields; nothing here checks ranges or the ordering between
 * related values.
 */
public class SosConfig {
    public int freeAlarmsCount;

    public int liteAlarmsCount;

    public int fullAlarmsCount;

    public int freeDevicesCount;

    public int liteDevicesCount;

    public int fullDevicesCount;

    public int freeAccountPrice;
    public int liteAccountPrice;
    public int fullAccountPrice;

    public int freeDevicePrice;
    public int liteDevicePrice;
    public int fullDevicePrice;

    public int freeAlarmPrice;
    public int liteAlarmPrice;
    public int fullAlarmPrice;


    /**
     * Copies every value from the given counters; returns null when none are given.
     */
    public static SosConfig fromSource(DeviceCounters deviceCounters) {
        // A missing source yields null rather than defaults(), so callers must choose the fallback
        // themselves.
        if (deviceCounters == null) return null;
        SosConfig config = new SosConfig();
        config.freeAlarmsCount = deviceCounters.getFreeAlarmsCount();
        config.liteAlarmsCount = deviceCounters.getLiteAlarmsCount();
        config.fullAlarmsCount = deviceCounters.getFullAlarmsCount();
        config.freeDevicesCount = deviceCounters.getFreeDevicesCount();
        config.liteDevicesCount = deviceCounters.getLiteDevicesCount();
        config.fullDevicesCount = deviceCounters.getFullDevicesCount();
        config.freeAccountPrice = deviceCounters.getFreeAccountPrice();
        config.liteAccountPrice = deviceCounters.getLiteAccountPrice();
        config.fullAccountPrice = deviceCounters.getFullAccountPrice();
        config.freeDevicePrice = deviceCounters.getFreeDevicePrice();
        config.liteDevicePrice = deviceCounters.getLiteDevicePrice();
        config.fullDevicePrice = deviceCounters.getFullDevicePrice();
        config.freeAlarmPrice = deviceCounters.getFreeAlarmPrice();
        config.liteAlarmPrice = deviceCounters.getLiteAlarmPrice();
        config.fullAlarmPrice = deviceCounters.getFullAlarmPrice();
        return config;
    }

    /**
     * Built-in default values.
     */
    public static SosConfig defaults() {
        // Each call returns a fresh instance, so callers may change its fields without affecting
        // other users.
        SosConfig config = new SosConfig();
        config.freeAlarmsCount = 1;
        config.liteAlarmsCount = 3;
        config.fullAlarmsCount = 10;
        config.freeDevicesCount = 1;
        config.liteDevicesCount = 1;
        config.fullDevicesCount = 1;
        // In these defaults the account prices ascend: free 199 < lite 299 < full 799.
        config.freeAccountPrice = 199;
        config.liteAccountPrice = 299;
        config.fullAccountPrice = 799;
        config.freeDevicePrice = 50;
        config.liteDevicePrice = 50;
        config.fullDevicePrice = 50;
        config.freeAlarmPrice = 350;
        config.liteAlarmPrice = 350;
        config.fullAlarmPrice =350;
        return config;
    }

}
