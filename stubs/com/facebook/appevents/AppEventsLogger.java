// Stand-in for the Facebook SDK's AppEventsLogger: events are kept in memory for tests to read.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    /** One logged event: its name, the value to sum (null when none) and a copy of its params. */
    public static final class LoggedEvent {
        public final String name;
        public final Double valueToSum;
        public final Bundle params;

        LoggedEvent(String name, Double valueToSum, Bundle params) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.params = params;
        }
    }

    /** Every event logged in this process, oldest first. */
    public static final List<LoggedEvent> events = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, null, parameters);
    }

    /** Logged as "fb_mobile_purchase" with the currency code under "fb_currency". */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        if (purchaseAmount == null) throw new IllegalArgumentException("purchaseAmount cannot be null");
        if (currency == null) throw new IllegalArgumentException("currency cannot be null");
        Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        record(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount.doubleValue(), params);
    }

    /** Events are recorded at once, so there is nothing to send. */
    public void flush() {
    }

    private static void record(String name, Double valueToSum, Bundle params) {
        synchronized (events) {
            events.add(new LoggedEvent(name, valueToSum, params == null ? null : new Bundle(params)));
        }
    }
}
