/*
 * Copies the AppDevice values that AccountSummary reads into a plain object, with the alarm
 * location reduced through GeoLocationDto.
 */
package com.sytalor.sosbutton.data.model;

public class AppDeviceDto {

    public int recordId;
    public int userId;
    public String mainDeviceId;
    public String demoAlarmAt;
    public boolean master;
    public String alarmId;
    public String alarmComment;
    public GeoLocationDto location;

    /**
     * Returns null for a null input. If the location conversion fails, the exception is printed
     * and location stays null, while the other copied fields remain set.
     */
    public static AppDeviceDto fromAppDevice(AppDevice appDevice) {
        if (appDevice == null) return null;

        AppDeviceDto f = new AppDeviceDto();
        f.recordId = appDevice.getId();
        String deviceIdentifier = appDevice.getDeviceIdentifier();
        String osType = appDevice.getOsType();
        f.mainDeviceId = appDevice.getMainDeviceId();
        f.demoAlarmAt = appDevice.getDemoAlarmAt();
        String note = appDevice.getNote();
        f.master = appDevice.isMaster();
        f.alarmId = appDevice.getAlarmId();
        f.alarmComment = appDevice.getAlarmComment();
        try {
            if (appDevice.getAlarmLocation() != null)
                f.location = GeoLocationDto.fromGeoLocation(appDevice.getAlarmLocation());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }
}
