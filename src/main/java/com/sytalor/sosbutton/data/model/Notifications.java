/*
 * Maps a server notification JSON object to a Realm record. Gson fills the annotated fields from
 * their JSON keys. Realm persists every field except the raw "data" element, which lives only on
 * the parsed object. The getters and setters read and write the public fields directly.
 */
package com.sytalor.sosbutton.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

/**
 * Realm-persisted notification, keyed by a string id.
 */
public class Notifications extends RealmObject {

    /**
     * The JSON "id" becomes the Realm primary key, so no two stored notifications share an id.
     */
    @SerializedName("id")
    @PrimaryKey
    public String recordId;

    @SerializedName("created_at")
    @Expose
    public String createdAt;

    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("read_at")
    @Expose
    public String readAt;

    @SerializedName("device_name")
    @Expose
    public String deviceName;

    // Raw JSON, not persisted in Realm
    @SerializedName("data")
    @Expose
    @Ignore
    public com.google.gson.JsonElement data;

    /**
     * Has no Gson annotations. Realm persists it alongside the mapped fields.
     */
    public String note;


    /**
     * Returns recordId, the value read from the JSON "id" key.
     */
    public String getId() {
        return recordId;
    }

    public void setId(String id) { recordId = id; }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getReadAt() { return readAt; }

    public void setReadAt(String readAt) { this.readAt = readAt; }

    public String getDeviceName() { return deviceName; }

    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
