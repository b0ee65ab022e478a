/*
 * Builds list rows for payment cards from stored PaymentCardEntity rows, keeping only the id, card
 * number and default flag.
 */
package com.sytalor.sosbutton.data.model;

import android.content.Context;

import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * Модель данных для отображения платёжной карты.
 */
public class PaymentCardInfo {

    public int cardId;
    public String cardPan;
    public boolean isDefault;

    /**
     * Returns null for a null card. Otherwise it returns a new object holding the card's id, pan
     * and default flag as they were at call time, so later changes to the Realm row do not show up
     * in it.
     */
    public static PaymentCardInfo fromRealmObject(PaymentCardEntity realmCard,
                                                   Context context,
                                                   java.text.SimpleDateFormat fullFormat,
                                                   java.text.SimpleDateFormat shortFormat,
                                                   java.text.SimpleDateFormat timeFormat) {
        if (realmCard == null) return null;

        PaymentCardInfo info = new PaymentCardInfo();
        info.cardId = realmCard.getId();
        info.cardPan = realmCard.getCardPan();
        realmCard.getCardType();
        realmCard.getIssuerBankName();
        info.isDefault = realmCard.isDefault();
        realmCard.getUnsuccessfulAttempts();
        realmCard.getLastMessage();
        realmCard.getLastTransactionAt();

        return info;
    }

    public static void fromRealmList(ArrayList<PaymentCardInfo> into, RealmResults<PaymentCardEntity> realmList,
                                      Context context, java.text.SimpleDateFormat fullFormat,
                                      java.text.SimpleDateFormat shortFormat,
                                      java.text.SimpleDateFormat timeFormat) {
        // Appends in result-set order without clearing the target list, so a reused list must be
        // emptied first to avoid duplicates.
        for (PaymentCardEntity card : realmList) {
            into.add(fromRealmObject(card, context, fullFormat, shortFormat, timeFormat));
        }
    }
}
