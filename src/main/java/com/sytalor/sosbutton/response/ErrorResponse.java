/*
 * Gson model that reads only the error_code integer from a reply.
 */
package com.sytalor.sosbutton.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @Expose
    @SerializedName("error_code")
    public int errorCode;
}
