package com.sytalor.sosbutton.response;

/**
 * One tariff row of the payment-mode screens. The screen fills it from the account and the tariff
 * table (the int fields take the SosConfig values of the row's tier), PaymentAdapter shows it, and
 * the tapped row goes back to the presenter.
 */
public class PaymentModeItem {
    /**
     * The mode sent to the server: "free", "lite" or "full".
     */
    public String id;
    public String title;

    /**
     * Alarms included in the tariff.
     */
    public int alarmsCount;
    /**
     * Buttons included in the tariff.
     */
    public int devicesCount;
    /**
     * Monthly cost of the tariff.
     */
    public int accountPrice;
    /**
     * Cost of each button beyond those included.
     */
    public int devicePrice;
    /**
     * Cost of each alarm beyond those included.
     */
    public int alarmPrice;

    /**
     * The account has a tariff set.
     */
    public boolean tariffSet;
    /**
     * This row is the account's current mode.
     */
    public boolean selected;
    /**
     * The account is in debt, inactive or has the alarm off, so payment is required.
     */
    public boolean disabled;
    /**
     * The paid-to date as shown to the user; null when none is known.
     */
    public String paidToDate;
}
