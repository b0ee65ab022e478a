/*
 * Holds one account as the server sends it and as Realm stores it. Gson fills each field from its
 * @SerializedName key, and Realm persists every field not marked @Ignore. The linked app and
 * recommendationSum objects carry the device and billing data that AccountSummary later flattens
 * into plain objects. The accessors only read and write the public fields, so nothing is checked
 * or converted on the way in or out.
 */
package com.sytalor.sosbutton.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class Account extends RealmObject {

    /**
     * accountId is the Realm primary key, so Realm keeps at most one stored Account per server id;
     * getId and setId read and write this field.
     */
    @SerializedName("id")
    @Expose
    @PrimaryKey
    public int accountId;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("phone")
    @Expose
    public String phone;

    @SerializedName("mode")
    @Expose
    public String mode;

    /**
     * AccountSummary.isModeChanging compares nextMode with mode: mode "a" with nextMode "b" counts
     * as changing, and equal values do not.
     */
    @SerializedName("next_mode")
    @Expose
    public String nextMode;

    /**
     * AccountSummary matches status as plain text, and "active", "debt" and "new" each select one
     * of its checks.
     */
    @SerializedName("status")
    @Expose
    public String status;

    /**
     * paidTo stays in its server text form; AccountSummary passes it to FormatUtils.formatDate to
     * get a display date.
     */
    @SerializedName("paid_to")
    @Expose
    public String paidTo;

    /**
     * Boxed numbers such as cashBalance hold null when the JSON key is missing or null, while
     * primitive fields keep their Java defaults.
     */
    @SerializedName("cash_balance")
    @Expose
    public Double cashBalance;

    @SerializedName("security_departures_count")
    @Expose
    public Integer securityDeparturesCount;

    @SerializedName("payed_devices_count")
    @Expose
    public Integer payedDevicesCount;

    @SerializedName("currency")
    @Expose
    public String currency;

    /**
     * When the alarm_enabled key is missing, this stays false, because Gson only sets fields whose
     * keys appear.
     */
    @SerializedName("alarm_enabled")
    @Expose
    public boolean alarmEnabled;

    @SerializedName("is_set_tariff")
    @Expose
    public boolean tariffSet;

    @SerializedName("card_pan")
    @Expose
    public String cardPan;

    @SerializedName("app")
    @Expose
    public AppDevice app;

    @SerializedName("recommendation_sum")
    @Expose
    public RecommendationSum recommendationSum;

    // Raw JSON, not persisted in Realm
    @SerializedName("default_payment_subscription")
    @Expose
    @Ignore
    public com.google.gson.JsonElement defaultPaymentSubscription;

    /**
     * note has no Gson annotations, so it is tied to no server key, yet Realm still stores it.
     * AccountSummary treats null, empty and the text "null" alike as no note.
     */
    public String note;

    public int getId() {
        return accountId;
    }

    public void setId(int aid) {
        accountId = aid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getNextMode() { return nextMode; }

    public void setNextMode(String nextMode) { this.nextMode = nextMode; }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Double getCashBalance() {
        return cashBalance;
    }

    public void setCashBalance(Double cashBalance) {
        this.cashBalance = cashBalance;
    }


    public Integer getSecurityDeparturesCount() { return securityDeparturesCount; }

    public void setSecurityDeparturesCount(Integer count) {
        securityDeparturesCount = count;
    }

    public Integer getPayedDevicesCount() {
        return payedDevicesCount;
    }

    public void setPayedDevicesCount(Integer counts) {
        payedDevicesCount = counts;
    }

    public String getCurrency() { return currency; }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isAlarmEnabled() { return alarmEnabled; }

    public void setAlarmEnabled(boolean alarmEnabled) {
        this.alarmEnabled = alarmEnabled;
    }

    public void setPaidTo(String paidTo) { this.paidTo = paidTo; }

    public String getPaidTo() { return paidTo; }

    public boolean isTariffSet() { return tariffSet; }

    public void setTariffSet(boolean tariffSet) { this.tariffSet = tariffSet; }

    public AppDevice getApp() { return app; }

    public void setApp(AppDevice appDevice) { this.app = appDevice; }

    public void setCardPan(String cardPan) { this.cardPan = cardPan; }

    public String getCardPan() { return cardPan; }

    public RecommendationSum getRecommendationSum() {
        return recommendationSum;
    }

    public void setRecommendationSum(RecommendationSum recommendationSum) {
        this.recommendationSum = recommendationSum;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
