package com.sytalor.sosbutton.data.model;

/**
 * Plain holder with public mutable fields; nothing here checks ranges or the ordering between
 * related values.
 */
public class SosConfig {
    public int minDelay;

    public int retryLimit;

    public int timeout;

    public int maxLevel;

    public int pageSize;

    public int version;

    public int lowThreshold;
    public int midThreshold;
    public int highThreshold;

    public int baseSpacing;
    public int stepSpacing;
    public int offset;

    public int maxWidth;
    public int maxHeight;
    public int padding;


    /**
     * Copies every value from the given counters; returns null when none are given.
     */
    public static SosConfig fromSource(DeviceCounters deviceCounters) {
        // A missing source yields null rather than defaults(), so callers must choose the fallback
        // themselves.
        if (deviceCounters == null) return null;
        SosConfig config = new SosConfig();
        config.minDelay = deviceCounters.getFreeAlarmsCount();
        config.retryLimit = deviceCounters.getLiteAlarmsCount();
        config.timeout = deviceCounters.getFullAlarmsCount();
        config.maxLevel = deviceCounters.getFreeDevicesCount();
        config.pageSize = deviceCounters.getLiteDevicesCount();
        config.version = deviceCounters.getFullDevicesCount();
        config.lowThreshold = deviceCounters.getFreeAccountPrice();
        config.midThreshold = deviceCounters.getLiteAccountPrice();
        config.highThreshold = deviceCounters.getFullAccountPrice();
        config.baseSpacing = deviceCounters.getFreeDevicePrice();
        config.stepSpacing = deviceCounters.getLiteDevicePrice();
        config.offset = deviceCounters.getFullDevicePrice();
        config.maxWidth = deviceCounters.getFreeAlarmPrice();
        config.maxHeight = deviceCounters.getLiteAlarmPrice();
        config.padding = deviceCounters.getFullAlarmPrice();
        return config;
    }

    /**
     * Built-in default values.
     */
    public static SosConfig defaults() {
        // Each call returns a fresh instance, so callers may change its fields without affecting
        // other users.
        SosConfig config = new SosConfig();
        config.minDelay = 1;
        config.retryLimit = 3;
        config.timeout = 10;
        config.maxLevel = 1;
        config.pageSize = 1;
        config.version = 1;
        // In these defaults the thresholds ascend: low 199 < mid 299 < high 799.
        config.lowThreshold = 199;
        config.midThreshold = 299;
        config.highThreshold = 799;
        config.baseSpacing = 50;
        config.stepSpacing = 50;
        config.offset = 50;
        config.maxWidth = 350;
        config.maxHeight = 350;
        config.padding =350;
        return config;
    }

}
