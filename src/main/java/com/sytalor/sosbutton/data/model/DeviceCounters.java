package com.sytalor.sosbutton.data.model;

import io.realm.RealmObject;
import io.realm.p0;

/**
 * Realm entity для счётчиков устройств.
 */
public class DeviceCounters extends RealmObject implements p0 {

    /**
     * No field has Gson annotations, so JSON names must match the field names. Accessor pairs: a/b
     * entityId, K1/Y deviceCount, B0/q0 activeDeviceCount, R1/x0 inactiveDeviceCount, N1/T
     * alarmCount, k0/v0 sosCount, o0/w1 warningCount, P1/N0 errorCount, D0/Y1 batteryAlarmCount,
     * s0/E1 sensorCount, Z1/R0 pendingCount, G1/q1 unknownCount, h2/H0 failedAttemptCount, x/f0
     * successCount, u1/i2 okCount, S/i0 totalCount.
     */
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

    @Override
    public int a() {
        return entityId;
    }

    @Override
    public void b(int id) {
        this.entityId = id;
    }

    @Override
    public int K1() {
        return deviceCount;
    }

    @Override
    public void Y(int count) {
        this.deviceCount = count;
    }

    @Override
    public int B0() {
        return activeDeviceCount;
    }

    @Override
    public void q0(int count) {
        this.activeDeviceCount = count;
    }

    @Override
    public int R1() {
        return inactiveDeviceCount;
    }

    @Override
    public void x0(int count) {
        this.inactiveDeviceCount = count;
    }

    @Override
    public int N1() {
        return alarmCount;
    }

    @Override
    public void T(int count) {
        this.alarmCount = count;
    }

    @Override
    public int k0() {
        return sosCount;
    }

    @Override
    public void v0(int count) {
        this.sosCount = count;
    }

    @Override
    public int o0() {
        return warningCount;
    }

    @Override
    public void w1(int count) {
        this.warningCount = count;
    }

    @Override
    public int P1() {
        return errorCount;
    }

    @Override
    public void N0(int count) {
        this.errorCount = count;
    }

    @Override
    public int D0() {
        return batteryAlarmCount;
    }

    @Override
    public void Y1(int count) {
        this.batteryAlarmCount = count;
    }

    @Override
    public int s0() {
        return sensorCount;
    }

    @Override
    public void E1(int count) {
        this.sensorCount = count;
    }

    @Override
    public int Z1() {
        return pendingCount;
    }

    @Override
    public void R0(int count) {
        this.pendingCount = count;
    }

    @Override
    public int G1() {
        return unknownCount;
    }

    @Override
    public void q1(int count) {
        this.unknownCount = count;
    }

    @Override
    public int h2() {
        return failedAttemptCount;
    }

    @Override
    public void H0(int count) {
        this.failedAttemptCount = count;
    }

    @Override
    public int x() {
        return successCount;
    }

    @Override
    public void f0(int count) {
        this.successCount = count;
    }

    @Override
    public int u1() {
        return okCount;
    }

    @Override
    public void i2(int count) {
        this.okCount = count;
    }

    @Override
    public int S() {
        return totalCount;
    }

    @Override
    public void i0(int count) {
        this.totalCount = count;
    }
}
