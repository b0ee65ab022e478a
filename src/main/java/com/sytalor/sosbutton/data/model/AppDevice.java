/*
 * Stores the app installation attached to an account, including its last alarm and that alarm's
 * location, as received from the server. Gson fills it through the annotated keys and Realm
 * persists it. AppDeviceDto later copies the values that AccountSummary exposes, so the accessors
 * here do no checking or conversion.
 */
package com.sytalor.sosbutton.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

public class AppDevice extends RealmObject {

    /**
     * Unlike Account.accountId, recordId is not a Realm primary key here, so Realm cannot match
     * and update an existing AppDevice row by this id.
     */
    @SerializedName("id")
    @Expose
    public int recordId;

    @SerializedName("user_id")
    @Expose
    public int userId;

    @SerializedName("device_identifier")
    @Expose
    public String deviceIdentifier;

    @SerializedName("os_type")
    @Expose
    public String osType;

    @SerializedName("main_device_id")
    @Expose
    public String mainDeviceId;

    @SerializedName("demo_alarm_at")
    @Expose
    public String demoAlarmAt;

    /**
     * master is false when the key is absent, and AccountSummary.isMaster reports it only when an
     * AppDevice is linked.
     */
    @SerializedName("master")
    @Expose
    public boolean master;

    @SerializedName("alarm_id")
    @Expose
    public String alarmId;

    @SerializedName("alarm_last_comment")
    @Expose
    public String alarmComment;

    /**
     * The alarm location is a linked GeoLocation object; AppDeviceDto keeps only its latitude and
     * longitude.
     */
    @SerializedName("alarm_last_location")
    @Expose
    public GeoLocation alarmLocation;

    // Raw JSON, not persisted in Realm
    @SerializedName("phone_technical_data")
    @Expose
    @Ignore
    public com.google.gson.JsonElement phoneTechnicalData;

    /**
     * note carries no Gson annotations and is tied to no server key, but Realm still stores it.
     */
    public String note;


    public int getId() {
        return recordId;
    }

    public void setId(int id) {
        recordId =  id;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) { this.deviceIdentifier = deviceIdentifier; }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int id) {
        userId =  id;
    }

    public String getOsType() { return osType; }

    public void setOsType(String osType) { this.osType = osType; }

    public String getMainDeviceId() { return mainDeviceId; }

    public void setMainDeviceId(String mainDeviceId) { this.mainDeviceId = mainDeviceId; }

    public String getDemoAlarmAt() { return demoAlarmAt; }

    public void setDemoAlarmAt(String demoAlarmAt) { this.demoAlarmAt = demoAlarmAt; }

    public boolean isMaster() { return master; }

    public void setMaster(boolean master) { this.master = master; }

    public String getAlarmId() { return alarmId; }

    public void setAlarmId(String alarmId) { this.alarmId = alarmId; }

    public String getAlarmComment() { return alarmComment; }

    public void setAlarmComment(String alarmComment) { this.alarmComment = alarmComment; }

    public GeoLocation getAlarmLocation() { return alarmLocation; }

    public void setAlarmLocation(GeoLocation alarmLocation) { this.alarmLocation = alarmLocation; }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
