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

    @Expose
    @SerializedName("is_default")
    public boolean isDefault;

    @Expose
    @SerializedName("count_unsuccessful_attempts")
    public int unsuccessfulAttempts;

    @Expose
    @SerializedName("last_message")
    public String lastMessage;

    @Expose
    @SerializedName("last_transaction_at")
    public String lastTransactionAt;

    /**
     * Accessor pairs, one field each: a/b cardId, g/f cardPan, M/C0 cardType, U1/d1
     * issuerBankName, f2/c2 isDefault, b1/L1 unsuccessfulAttempts, G/z lastMessage, l1/m0
     * lastTransactionAt.
     */
    public int a() {
        return cardId;
    }

    public void b(int id) {
        this.cardId = id;
    }

    public String g() {
        return cardPan;
    }

    public void f(String pan) {
        this.cardPan = pan;
    }

    public String M() {
        return cardType;
    }

    public void C0(String type) {
        this.cardType = type;
    }

    public String U1() {
        return issuerBankName;
    }

    public void d1(String bankName) {
        this.issuerBankName = bankName;
    }

    public boolean f2() {
        return isDefault;
    }

    public void c2(boolean value) {
        this.isDefault = value;
    }

    public int b1() {
        return unsuccessfulAttempts;
    }

    public void L1(int attempts) {
        this.unsuccessfulAttempts = attempts;
    }

    public String G() {
        return lastMessage;
    }

    public void z(String message) {
        this.lastMessage = message;
    }

    public String l1() {
        return lastTransactionAt;
    }

    public void m0(String date) {
        this.lastTransactionAt = date;
    }
}
