/*
 * Holds the recommended payment amount and its parts as sent by the server, stored in Realm under
 * an int primary key. The boxed number fields stay null when a key is missing.
 * RecommendationSumDto copies them into primitives, and AccountSummary reads total and cash
 * balance from that copy, using 0 when the sum is absent.
 */
package com.sytalor.sosbutton.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RecommendationSum extends RealmObject {

    @SerializedName("id")
    @Expose
    @PrimaryKey
    public int recordId;

    /**
     * total comes from the "sum" key, and AccountSummary.getRecommendationTotal returns it.
     */
    @SerializedName("sum")
    @Expose
    public Double total;

    /**
     * AccountSummary.getCashBalance returns this cash balance, not Account.cashBalance.
     */
    @SerializedName("cash_balance")
    @Expose
    public Double cashBalance;

    @SerializedName("paid_to")
    @Expose
    public String paidTo;

    @SerializedName("account")
    @Expose
    public Double account;

    @SerializedName("devices")
    @Expose
    public Double devices;

    /**
     * Count fields are Integer and amount fields are Double; all of them are null when their key
     * is absent.
     */
    @SerializedName("devices_count")
    @Expose
    public Integer devicesCount;

    @SerializedName("security_departures")
    @Expose
    public Double securityDepartures;

    @SerializedName("security_departures_count")
    @Expose
    public Integer securityDeparturesCount;


    public int getId() { return recordId; }

    public void setId(int id) { recordId = id; }

    public Double getTotal() { return total;}

    public void setTotal(Double total)  { this.total = total; }

    public Double getCashBalance() { return cashBalance; }

    public void setCashBalance(Double cashBalance)  { this.cashBalance = cashBalance; }

    public String getPaidTo() { return paidTo; }

    public void setPaidTo(String paidTo) { this.paidTo = paidTo; }

    public Double getAccount() { return account; }

    public void setAccount(Double account) { this.account = account; }

    public Double getDevices() { return devices; }

    public void setDevices(Double devices) { this.devices = devices; }

    public Integer getDevicesCount() { return devicesCount; }

    public void setDevicesCount(Integer devicesCount) { this.devicesCount = devicesCount; }

    public Double getSecurityDepartures() { return securityDepartures; }

    public void setSecurityDepartures(Double securityDepartures) { this.securityDepartures = securityDepartures; }

    public Integer getSecurityDeparturesCount() { return securityDeparturesCount; }

    public void setSecurityDeparturesCount(Integer securityDeparturesCount) { this.securityDeparturesCount = securityDeparturesCount; }

}
