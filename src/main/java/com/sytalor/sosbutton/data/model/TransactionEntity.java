/*
 * Stores one account transaction as a Realm object keyed by entityId. Gson fills it from the JSON
 * keys named in the annotations, and each stored value has a plain getter and setter.
 */
package com.sytalor.sosbutton.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity для транзакции.
 */
public class TransactionEntity extends RealmObject {

    @SerializedName("id")
    @PrimaryKey
    public int entityId;

    @Expose
    @SerializedName("created_at")
    public String createdAt;

    /**
     * Amount and balance stay strings exactly as sent, so no number parsing or rounding happens
     * here.
     */
    @Expose
    @SerializedName("amount")
    public String amount;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("balance")
    public String balance;

    @Expose
    @SerializedName("payload")
    public com.google.gson.JsonElement payload;

    /**
     * These four fields have no Gson annotations, so they are filled through the setters or by
     * JSON keys equal to the field names. TransactionInfo later reads them as amounts and a count.
     */
    public String title;
    public String subtitle;
    public String description;
    public String note;

    public int getId() {
        return entityId;
    }

    public void setId(int id) {
        this.entityId = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String value) {
        this.createdAt = value;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String value) {
        this.amount = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String value) {
        this.balance = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String value) {
        this.subtitle = value;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String value) {
        this.note = value;
    }
}
