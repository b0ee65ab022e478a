/*
 * Gson model that pairs a code string with its expired_at value, both kept as unparsed strings.
 */
package com.sytalor.sosbutton.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CodeExpiry {
    @Expose
    @SerializedName("code")
    public String code;

    @Expose
    @SerializedName("expired_at")
    public String expiredAt;
}
