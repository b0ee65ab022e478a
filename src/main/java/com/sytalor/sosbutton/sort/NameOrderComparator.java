/*
 * Sorts payment cards with the default card first and the rest by cardPan, ignoring case.
 */
package com.sytalor.sosbutton.sort;

import com.sytalor.sosbutton.data.model.PaymentCardInfo;

import java.util.Comparator;

public class NameOrderComparator implements Comparator<PaymentCardInfo> {

    @Override
    public int compare(final PaymentCardInfo o1, final PaymentCardInfo o2) {
        if( o1.isDefault && !o2.isDefault ){
            return -1;
        }

        if( !o1.isDefault && o2.isDefault ){
            return 1;
        }

        // Reached only when both cards have the same isDefault value.
        return o1.cardPan.compareToIgnoreCase(o2.cardPan);
    }
}
