/*
 * Keeps one Realm row of tariff figures behind accessors whose names differ from the fields they
 * touch: the per-tier alarm and device counts, and the per-tier account, device and alarm prices.
 * Each getter returns one int field and each setter overwrites it with no range check, so zero and
 * negative values are stored as given. Any code that queries Realm by field name must use the
 * field names listed below, not the accessor names.
 */
package com.sytalor.sosbutton.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity для счётчиков устройств.
 */
public class DeviceCounters extends RealmObject {

    /**
     * No field has Gson annotations, so JSON names must match the field names. The accessors
     * carry the tariff names: deviceCount, activeDeviceCount and inactiveDeviceCount hold the
     * free/lite/full alarm counts, then alarmCount..warningCount the device counts,
     * errorCount..sensorCount the account prices, pendingCount..failedAttemptCount the device
     * prices and successCount..totalCount the alarm prices. entityId is the key of the single row
     * (id 1).
     */
    @PrimaryKey
    public int entityId;
    public int deviceCount;
    public int activeDeviceCount;
    public int inactiveDeviceCount;
    public int alarmCount;
    public int sosCount;
    public int warningCount;
    public int errorCount;
    public int batteryAlarmCount;
    public int sensorCount;
    public int pendingCount;
    public int unknownCount;
    public int failedAttemptCount;
    public int successCount;
    public int okCount;
    public int totalCount;

    /**
     * getId and setId read and write the primary key. Realm does not allow the key of an object it
     * already manages to change, so set it before the object is copied in.
     */
    public int getId() {
        return entityId;
    }

    public void setId(int id) {
        this.entityId = id;
    }

    /**
     * The free-tier alarm count is stored in deviceCount, so a Realm query on deviceCount filters
     * by this value.
     */
    public int getFreeAlarmsCount() {
        return deviceCount;
    }

    public void setFreeAlarmsCount(int count) {
        this.deviceCount = count;
    }

    public int getLiteAlarmsCount() {
        return activeDeviceCount;
    }

    public void setLiteAlarmsCount(int count) {
        this.activeDeviceCount = count;
    }

    public int getFullAlarmsCount() {
        return inactiveDeviceCount;
    }

    public void setFullAlarmsCount(int count) {
        this.inactiveDeviceCount = count;
    }

    /**
     * Setting the free device count changes alarmCount, so code that reads alarmCount directly
     * sees the device figure.
     */
    public int getFreeDevicesCount() {
        return alarmCount;
    }

    public void setFreeDevicesCount(int count) {
        this.alarmCount = count;
    }

    public int getLiteDevicesCount() {
        return sosCount;
    }

    public void setLiteDevicesCount(int count) {
        this.sosCount = count;
    }

    public int getFullDevicesCount() {
        return warningCount;
    }

    public void setFullDevicesCount(int count) {
        this.warningCount = count;
    }

    /**
     * Prices are held as int, so only whole amounts fit here. A sum such as 99.5 must be converted
     * before a price setter is called.
     */
    public int getFreeAccountPrice() {
        return errorCount;
    }

    public void setFreeAccountPrice(int count) {
        this.errorCount = count;
    }

    public int getLiteAccountPrice() {
        return batteryAlarmCount;
    }

    public void setLiteAccountPrice(int count) {
        this.batteryAlarmCount = count;
    }

    public int getFullAccountPrice() {
        return sensorCount;
    }

    public void setFullAccountPrice(int count) {
        this.sensorCount = count;
    }

    public int getFreeDevicePrice() {
        return pendingCount;
    }

    public void setFreeDevicePrice(int count) {
        this.pendingCount = count;
    }

    public int getLiteDevicePrice() {
        return unknownCount;
    }

    public void setLiteDevicePrice(int count) {
        this.unknownCount = count;
    }

    public int getFullDevicePrice() {
        return failedAttemptCount;
    }

    public void setFullDevicePrice(int count) {
        this.failedAttemptCount = count;
    }

    public int getFreeAlarmPrice() {
        return successCount;
    }

    public void setFreeAlarmPrice(int count) {
        this.successCount = count;
    }

    public int getLiteAlarmPrice() {
        return okCount;
    }

    public void setLiteAlarmPrice(int count) {
        this.okCount = count;
    }

    /**
     * totalCount holds the full-tier alarm price, not a sum of the fields above. Nothing in this
     * class computes totals.
     */
    public int getFullAlarmPrice() {
        return totalCount;
    }

    public void setFullAlarmPrice(int count) {
        this.totalCount = count;
    }
}
