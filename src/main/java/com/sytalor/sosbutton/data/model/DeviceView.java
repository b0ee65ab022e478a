/*
 * Builds display rows for the device list from stored Device records. fromDevice copies the
 * fields, derives the virtual, current-device and alarm flags, and builds the photo link. It may
 * also replace brand and model with values from JSON in the note. addDevicesTo runs it over a
 * Realm result, and isAvailable reads the derived flags.
 */
package com.sytalor.sosbutton.data.model;

import io.realm.RealmResults;

import java.util.ArrayList;

import org.json.JSONObject;

public class DeviceView {

    public int recordId;
    public String imei;
    public String name;
    public String alarmId;
    public String userPhone;
    public int battery;
    public String photoPath;
    public String virtType;
    public String additionalInfo;
    public Integer remoteDeviceId;
    public String brand;
    public String model;
    public String note;
    public boolean accessTokenStatus;

    public String displayName;
    public boolean isVirtual;
    public boolean isCurrentDevice;
    public boolean hasAlarm;
    public String photoUrl;


    /**
     * A null device gives null. When currentDeviceId is not null, it must be decimal text, because
     * Integer.parseInt otherwise throws NumberFormatException and nothing here catches it.
     */
    public static DeviceView fromDevice(Device device, String currentDeviceId) {
        if (device == null) return null;

        DeviceView d = new DeviceView();

        d.recordId = device.getId();
        d.imei = device.getImei();
        String createdAt = device.getCreatedAt();
        d.name = device.getName();
        d.alarmId = device.getAlarmId() != null ? String.valueOf(device.getAlarmId()) : null;
        d.userPhone = device.getUserPhone();
        d.battery = device.getBattery();
        d.photoPath = device.getPhotoPath();
        String deviceLabel = device.getLabel();
        d.virtType = device.getVirtType();
        d.additionalInfo = device.getAdditionalInfo();
        d.remoteDeviceId = device.getRemoteDeviceId();
        d.brand = device.getDeviceBrand();
        d.model = device.getDeviceModel();
        d.note = device.getNote();
        d.accessTokenStatus = (device.getAccessTokenStatus() != null) ? device.getAccessTokenStatus().booleanValue() : false;

        d.isVirtual = (d.virtType != null && d.virtType.equals("virtual"));
        d.isCurrentDevice = (currentDeviceId != null && d.recordId == Integer.parseInt(currentDeviceId));
        d.hasAlarm = d.alarmId != null;

        if (d.photoPath != null) {
            // The base comes from the system property sosbutton.server, or from a built-in default
            // when that property is unset; photoPath is appended directly, with no separator
            // added.
            d.photoUrl = System.getProperty("sosbutton.server", "https://api.alarmservice.example") + d.photoPath;
        }

        // The note holds technical data as JSON; brand and model are taken from it when present
        if (d.note != null) {
            try {
                JSONObject jo = new JSONObject(d.note);
                // vendor and model take priority over device_brand and device_model; if neither
                // pair is complete, the Device values stay. In either case displayName is set once
                // the note parses, so brand "B" and model "M" give "B (M)". A note that is not a
                // JSON object throws, the exception is printed, and displayName stays null.
                if (jo.has("vendor") && jo.has("model")) {
                    d.brand = jo.getString("vendor");
                    d.model = jo.getString("model");
                }
                else if (jo.has("device_brand") && jo.has("device_model")) {
                    d.brand = jo.getString("device_brand");
                    d.model = jo.getString("device_model");
                }

                d.displayName = d.brand + " (" + d.model + ")";
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return d;
    }

    /**
     * Appends one view per result, in the result's order, without clearing arrayList first.
     */
    public static void addDevicesTo(ArrayList<DeviceView> arrayList, RealmResults<Device> list, String currentDeviceId) {
        for (Device d : list) {
            arrayList.add(DeviceView.fromDevice(d, currentDeviceId));
        }
    }

    /**
     * A virtual device depends only on its token status, and any other device only on battery:
     * battery 0 gives false, and battery 45 gives true.
     */
    public boolean isAvailable() {
        return isVirtual ? accessTokenStatus : (battery > 0);
    }
}
