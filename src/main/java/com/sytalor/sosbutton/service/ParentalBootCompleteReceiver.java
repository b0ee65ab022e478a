/*
 * Receives a broadcast and does nothing, because onReceive has an empty body.
 */
package com.sytalor.sosbutton.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ParentalBootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
