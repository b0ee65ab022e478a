/*
 * Builds display rows for transactions from stored TransactionEntity rows. fromRealmList calls
 * fromRealmObject for each row and appends the result. fromRealmObject copies the date and amount,
 * formats the date through FormatUtils, and moves four text fields into amount-named slots.
 */
package com.sytalor.sosbutton.data.model;

import android.content.Context;

import com.sytalor.sosbutton.utils.FormatUtils;

import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Модель данных для отображения транзакции.
 */
public class TransactionInfo {

    public String createdAt;
    public String amount;
    /**
     * Filled from the entity's title. In the same way, deviceAmount, deviceCount and
     * securityAmount come from description, subtitle and note.
     */
    public String accountAmount;
    public String deviceAmount;
    public String deviceCount;
    public String securityAmount;
    public String formattedDate;

    public static TransactionInfo fromRealmObject(TransactionEntity realmTransaction,
                                                   Context context,
                                                   SimpleDateFormat fullDateFormat,
                                                   SimpleDateFormat shortDateFormat,
                                                   SimpleDateFormat timeFormat) {
        // A null entity gives null, and fromRealmList appends that result without checking it.
        if (realmTransaction == null) return null;

        TransactionInfo info = new TransactionInfo();
        realmTransaction.getId();
        info.createdAt = realmTransaction.getCreatedAt();
        info.amount = realmTransaction.getAmount();
        realmTransaction.getType();
        realmTransaction.getBalance();
        info.accountAmount = realmTransaction.getTitle();
        info.deviceAmount = realmTransaction.getDescription();
        info.deviceCount = realmTransaction.getSubtitle();
        info.securityAmount = realmTransaction.getNote();

        // Форматируем дату
        info.formattedDate = FormatUtils.formatDate(
                info.createdAt, fullDateFormat, shortDateFormat, timeFormat);

        return info;
    }

    public static void fromRealmList(ArrayList<TransactionInfo> into,
                                      RealmResults<TransactionEntity> realmList,
                                      Context context,
                                      SimpleDateFormat fullDateFormat,
                                      SimpleDateFormat shortDateFormat,
                                      SimpleDateFormat timeFormat) {
        // Appends without clearing, so reusing the same list for a second call keeps the old rows
        // and duplicates any rows the two calls share.
        for (TransactionEntity transaction : realmList) {
            into.add(fromRealmObject(transaction, context, fullDateFormat, shortDateFormat, timeFormat));
        }
    }
}
