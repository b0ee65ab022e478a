/*
 * Gson model for a reply whose only field is the tokens object.
 */
package com.sytalor.sosbutton.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @Expose
    @SerializedName("tokens")
    public Tokens tokens;
}
