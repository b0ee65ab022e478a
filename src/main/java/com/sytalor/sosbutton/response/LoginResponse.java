/*
 * Gson model for a login reply: the tokens object, the account, its device list and the exist_user
 * flag. With Gson's reflection mapping, keys missing from the reply leave null or false.
 */
package com.sytalor.sosbutton.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sytalor.sosbutton.data.model.Account;
import com.sytalor.sosbutton.data.model.Device;

import java.util.List;

public class LoginResponse {
    @Expose
    @SerializedName("tokens")
    public Tokens tokens;

    @Expose
    @SerializedName("account")
    public Account account;

    @Expose
    @SerializedName("devices")
    public List<Device> devices;

    @Expose
    @SerializedName("exist_user")
    public boolean existUser;
}
