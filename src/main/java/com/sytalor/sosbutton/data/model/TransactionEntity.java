package com.sytalor.sosbutton.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.n0;

/**
 * Realm entity для транзакции.
 */
public class TransactionEntity extends RealmObject implements n0 {

    @SerializedName("id")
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
    public com.google.gson.k payload;

    public String title;
    public String subtitle;
    public String description;
    public String note;

    /**
     * Accessor pairs: a/b entityId, l0/b2 createdAt, a0/t1 amount, t/e type, h0/R balance, P0/V
     * title, y1/X1 description, k/r1 subtitle, E/W note.
     */
    @Override
    public int a() {
        return entityId;
    }

    @Override
    public void b(int id) {
        this.entityId = id;
    }

    @Override
    public String l0() {
        return createdAt;
    }

    @Override
    public void b2(String value) {
        this.createdAt = value;
    }

    @Override
    public String a0() {
        return amount;
    }

    @Override
    public void t1(String value) {
        this.amount = value;
    }

    @Override
    public String t() {
        return type;
    }

    @Override
    public void e(String value) {
        this.type = value;
    }

    @Override
    public String h0() {
        return balance;
    }

    @Override
    public void R(String value) {
        this.balance = value;
    }

    @Override
    public String P0() {
        return title;
    }

    @Override
    public void V(String value) {
        this.title = value;
    }

    @Override
    public String y1() {
        return description;
    }

    @Override
    public void X1(String value) {
        this.description = value;
    }

    @Override
    public String k() {
        return subtitle;
    }

    @Override
    public void r1(String value) {
        this.subtitle = value;
    }

    @Override
    public String E() {
        return note;
    }

    @Override
    public void W(String value) {
        this.note = value;
    }
}
