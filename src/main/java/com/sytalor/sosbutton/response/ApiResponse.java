/*
 * Generic Gson envelope for server replies: status flag, typed data payload, code string (held in
 * message), error code and money balance.
 */
package com.sytalor.sosbutton.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> {
    @Expose
    @SerializedName("status")
    public boolean success;

    @Expose
    @SerializedName("data")
    public T payload;

    @Expose
    @SerializedName("code")
    public String message;

    @Expose
    @SerializedName("error_code")
    public int errorCode;

    @Expose
    @SerializedName("money")
    public double balance;


}
