/*
 * Gson model that reads the notifications key as a list of Notifications, while NotificationCount
 * reads that key as an int.
 */
package com.sytalor.sosbutton.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sytalor.sosbutton.data.model.Notifications;

import java.util.List;

public class NotificationList {

    @Expose
    @SerializedName("notifications")
    public List<Notifications> notifications;


}
