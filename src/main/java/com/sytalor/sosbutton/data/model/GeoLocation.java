/*
 * Stores one latitude, longitude and accuracy reading from the server, cached in Realm under a
 * string primary key; GeoLocationDto later copies only the coordinates.
 */
package com.sytalor.sosbutton.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class GeoLocation extends RealmObject {

    /**
     * Unlike the int ids of the other models, this key is a string, and Realm keeps at most one
     * GeoLocation per key value.
     */
    @SerializedName("id")
    @Expose
    @PrimaryKey
    public String recordId;

    @SerializedName("lat")
    @Expose
    public double latitude;

    @SerializedName("lon")
    @Expose
    public double longitude;

    @SerializedName("accuracy")
    @Expose
    public double accuracy;

    public String getId() {
        return recordId;
    }

    public void setId(String id) {
        recordId = id;
    }

    public double getLatitude() { return latitude; }

    public void setLatitude(double lat) { latitude = lat; }

    public double getLongitude() { return longitude; }

    public void setLongitude(double lon) { longitude = lon; }

    public double getAccuracy() { return accuracy; }

    public void setAccuracy(double accuracy) { this.accuracy = accuracy; }
}
