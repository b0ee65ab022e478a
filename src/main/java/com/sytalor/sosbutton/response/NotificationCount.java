/*
 * Gson model that reads the notifications key as a single integer count.
 */
package com.sytalor.sosbutton.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationCount<T> {

    @Expose
    @SerializedName("notifications")
    public int notificationCount;

}
