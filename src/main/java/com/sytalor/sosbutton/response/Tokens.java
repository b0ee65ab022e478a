/*
 * Gson model for the access token, its expiry kept as an unparsed string, and the refresh token,
 * read from snake_case keys.
 */
package com.sytalor.sosbutton.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Tokens {
    @Expose
    @SerializedName("access_token")
    public String accessToken;

    @Expose
    @SerializedName("access_token_expires_at")
    public String accessTokenExpiresAt;

    @Expose
    @SerializedName("refresh_token")
    public String refreshToken;
}
