/*
 * Realm-stored event row whose id, data and int time fields are mapped from same-named JSON keys.
 */
package com.sytalor.sosbutton.response;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class CachedEvent extends RealmObject {
    @SerializedName("id")
    public String eventId;

    @SerializedName("data")
    public String eventData;

    @SerializedName("time")
    public int eventTime;
}
