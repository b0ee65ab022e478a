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

    public String title;
    public String subtitle;
    public String description;
    public String note;

    /**
     * Accessor pairs: a/b entityId, l0/b2 createdAt, a0/t1 amount, t/e type, h0/R balance, P0/V
     * title, y1/X1 description, k/r1 subtitle, E/W note.
     */
    public int a() {
        return entityId;
    }

    public void b(int id) {
        this.entityId = id;
    }

    public String l0() {
        return createdAt;
    }

    public void b2(String value) {
        this.createdAt = value;
    }

    public String a0() {
        return amount;
    }

    public void t1(String value) {
        this.amount = value;
    }

    public String t() {
        return type;
    }

    public void e(String value) {
        this.type = value;
    }

    public String h0() {
        return balance;
    }

    public void R(String value) {
        this.balance = value;
    }

    public String P0() {
        return title;
    }

    public void V(String value) {
        this.title = value;
    }

    public String y1() {
        return description;
    }

    public void X1(String value) {
        this.description = value;
    }

    public String k() {
        return subtitle;
    }

    public void r1(String value) {
        this.subtitle = value;
    }

    public String E() {
        return note;
    }

    public void W(String value) {
        this.note = value;
    }
}
