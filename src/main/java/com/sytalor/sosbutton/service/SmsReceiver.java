package com.sytalor.sosbutton.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;

/**
 * Relays the SMS Retriever's result to the code screens: the message text goes out as the "code"
 * extra of "com.sytalor.sosbutton.SmsReceived", limited to this app. A timeout carries no message
 * and is dropped.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        String message = intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
        if (message == null) {
            return;
        }
        Intent relay = new Intent("com.sytalor.sosbutton.SmsReceived");
        relay.putExtra("code", message);
        relay.setPackage(context.getPackageName());
        context.sendBroadcast(relay);
    }
}
