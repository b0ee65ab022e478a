package com.sytalor.sosbutton.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.l0;

/**
 * Realm entity для информации о карте оплаты.
 */
public class PaymentCardEntity extends RealmObject implements l0 {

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
    @Override
    public int a() {
        return cardId;
    }

    @Override
    public void b(int id) {
        this.cardId = id;
    }

    @Override
    public String g() {
        return cardPan;
    }

    @Override
    public void f(String pan) {
        this.cardPan = pan;
    }

    @Override
    public String M() {
        return cardType;
    }

    @Override
    public void C0(String type) {
        this.cardType = type;
    }

    @Override
    public String U1() {
        return issuerBankName;
    }

    @Override
    public void d1(String bankName) {
        this.issuerBankName = bankName;
    }

    @Override
    public boolean f2() {
        return isDefault;
    }

    @Override
    public void c2(boolean value) {
        this.isDefault = value;
    }

    @Override
    public int b1() {
        return unsuccessfulAttempts;
    }

    @Override
    public void L1(int attempts) {
        this.unsuccessfulAttempts = attempts;
    }

    @Override
    public String G() {
        return lastMessage;
    }

    @Override
    public void z(String message) {
        this.lastMessage = message;
    }

    @Override
    public String l1() {
        return lastTransactionAt;
    }

    @Override
    public void m0(String date) {
        this.lastTransactionAt = date;
    }
}
