/*
 * Represents one device of the user as received from the server and cached in Realm. DeviceView
 * reads it to build display rows. virtType decides whether availability comes from
 * accessTokenStatus or from battery, and JSON in note can replace brand and model. Gson fills the
 * annotated keys, and the accessors only pass fields through.
 */
package com.sytalor.sosbutton.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class Device extends RealmObject {

    /**
     * recordId is the Realm primary key, so Realm keeps one row per id. DeviceView compares it
     * with the current device id to flag the running device.
     */
    @PrimaryKey
    @SerializedName("id")
    public int recordId;

    @Expose
    @SerializedName("imei")
    public String imei;

    @Expose
    @SerializedName("created_at")
    public String createdAt;

    @Expose
    @SerializedName("name")
    public String name;

    /**
     * alarmId is boxed, so null means no alarm; DeviceView turns it into text and sets hasAlarm
     * from it.
     */
    @Expose
    @SerializedName("alarm_id")
    public Integer alarmId;

    @Expose
    @SerializedName("user_phone")
    public String userPhone;

    /**
     * battery is boxed. DeviceView copies it into an int and treats a value above 0 as available
     * for non-virtual devices, so 0 marks such a device unavailable.
     */
    @Expose
    @SerializedName("battery")
    public Integer battery;

    /**
     * photoPath is combined with a server base in DeviceView to build photoUrl.
     */
    @Expose
    @SerializedName("photo_path")
    public String photoPath;

    @Expose
    @SerializedName("label")
    public String label;

    /**
     * Only the exact text "virtual" makes DeviceView treat the device as virtual; any other value,
     * or null, counts as non-virtual.
     */
    @Expose
    @SerializedName("virt_type")
    public String virtType;

    @Expose
    @SerializedName("additional_info")
    public String additionalInfo;

    @Expose
    @SerializedName("device_id")
    public Integer remoteDeviceId;

    @Expose
    @SerializedName("device_brand")
    public String deviceBrand;

    @Expose
    @SerializedName("device_model")
    public String deviceModel;

    /**
     * accessTokenStatus may be null; DeviceView maps null to false, which makes a virtual device
     * unavailable.
     */
    @Expose
    @SerializedName("access_token_status")
    public Boolean accessTokenStatus;

    // Raw JSON, not persisted in Realm
    @Expose
    @SerializedName("phone_technical_data")
    @Ignore
    public com.google.gson.JsonElement phoneTechnicalData;

    /**
     * note has no Gson annotations; DeviceView parses it as a JSON object and takes brand and
     * model from it.
     */
    public String note;

    public int getId() {
        return recordId;
    }

    public void setId(int id) {
        recordId = id;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(Integer alarmId) {
        this.alarmId = alarmId;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public Integer getBattery() {
        return battery;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getVirtType() {
        return virtType;
    }

    public void setVirtType(String virtType) {
        this.virtType = virtType;
    }

    public String getAdditionalInfo() { return additionalInfo; }

    public void setAdditionalInfo(String additionalInfo) { this.additionalInfo = additionalInfo; }

    public Integer getRemoteDeviceId() { return remoteDeviceId; }

    public void setRemoteDeviceId(Integer remoteDeviceId) {
        this.remoteDeviceId = remoteDeviceId;
    }

    public String getDeviceBrand() { return deviceBrand; }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public Boolean getAccessTokenStatus() {
        return accessTokenStatus;
    }

    public void setAccessTokenStatus(Boolean accessTokenStatus) {
        this.accessTokenStatus =  accessTokenStatus;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
