/*
 * Orders device entries on four boolean flags in turn: the current device first, then devices with
 * an alarm, then those with a true accessTokenStatus, then virtual ones. Ties fall back to a
 * case-insensitive name comparison. For example, a non-current device with an alarm sorts before a
 * non-current one without.
 */
package com.sytalor.sosbutton.sort;

import com.sytalor.sosbutton.data.model.DeviceView;

import java.util.Comparator;

public class FlagOrderComparator implements Comparator<DeviceView> {

    @Override
    public int compare(final DeviceView o1, final DeviceView o2) {
        if( o1.isCurrentDevice && !o2.isCurrentDevice ){
            return -1;
        }

        if( !o1.isCurrentDevice && o2.isCurrentDevice ){
            return 1;
        }

        if( o1.hasAlarm && !o2.hasAlarm ){
            return -1;
        }

        if( !o1.hasAlarm && o2.hasAlarm ){
            return 1;
        }

        if( o1.accessTokenStatus && !o2.accessTokenStatus ){
            return -1;
        }

        if( !o1.accessTokenStatus && o2.accessTokenStatus ){
            return 1;
        }

        if( o1.isVirtual && !o2.isVirtual ){
            return -1;
        }

        if( !o1.isVirtual && o2.isVirtual ){
            return 1;
        }

        // Reached only when all four flags are equal. A null name would throw here.
        return o1.name.compareToIgnoreCase(o2.name);
    }
}
