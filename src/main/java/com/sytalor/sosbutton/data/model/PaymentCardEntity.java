/*
 * Holds one saved payment card as a Realm object that Gson can also fill from JSON, and each
 * accessor reads or writes one field directly. The class has no primary key, so Realm keeps every
 * copy as a separate row and cards with the same id are not merged.
 */
package com.sytalor.sosbutton.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Realm entity для информации о карте оплаты.
 */
public class PaymentCardEntity extends RealmObject {

    @SerializedName("id")
    public int cardId;

    @Expose
    @SerializedName("card_pan")
    public String cardPan;

    @Expose
    @SerializedName("card_type")
    public String cardType;

    @Expose
    @SerializedName("issuer_bank_name")
    public String issuerBankName;

    /**
     * Gson maps the JSON key is_default to this field through the annotation; the getter is
     * isDefault() and the setter is setDefault().
     */
    @Expose
    @SerializedName("is_default")
    public boolean isDefault;

    @Expose
    @SerializedName("count_unsuccessful_attempts")
    public int unsuccessfulAttempts;

    @Expose
    @SerializedName("last_message")
    public String lastMessage;

    /**
     * Kept as the raw string from JSON; nothing here parses or checks it as a date.
     */
    @Expose
    @SerializedName("last_transaction_at")
    public String lastTransactionAt;

    public int getId() {
        return cardId;
    }

    public void setId(int id) {
        this.cardId = id;
    }

    public String getCardPan() {
        return cardPan;
    }

    public void setCardPan(String pan) {
        this.cardPan = pan;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String type) {
        this.cardType = type;
    }

    public String getIssuerBankName() {
        return issuerBankName;
    }

    public void setIssuerBankName(String bankName) {
        this.issuerBankName = bankName;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean value) {
        this.isDefault = value;
    }

    public int getUnsuccessfulAttempts() {
        return unsuccessfulAttempts;
    }

    public void setUnsuccessfulAttempts(int attempts) {
        this.unsuccessfulAttempts = attempts;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String message) {
        this.lastMessage = message;
    }

    public String getLastTransactionAt() {
        return lastTransactionAt;
    }

    public void setLastTransactionAt(String date) {
        this.lastTransactionAt = date;
    }
}
