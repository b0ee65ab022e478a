/*
 * Flattens a stored Account, with its linked device and recommendation data, into a plain object
 * that callers can read without touching Realm. fromAccount copies the fields it keeps, reformats
 * the paid-to date and turns the nested links into AppDeviceDto and RecommendationSumDto. The
 * query methods then answer status, mode and alarm questions from those copies, and return 0, null
 * or false when a nested part is absent.
 */
package com.sytalor.sosbutton.data.model;

import android.text.TextUtils;

import com.sytalor.sosbutton.utils.FormatUtils;

import java.text.SimpleDateFormat;

public class AccountSummary {

    public int accountId;
    public String phone;
    public String mode;
    public String nextMode;
    public String status;
    public String paidToDate;
    public int securityDeparturesCount;
    public boolean alarmEnabled;
    public boolean tariffSet;
    public String note;
    public AppDeviceDto appDevice;
    public RecommendationSumDto recommendationSum;


    /**
     * Returns null for a null account. If either nested conversion throws, the exception is
     * printed and that field stays null, so the summary is still returned with its other fields
     * set.
     */
    public static AccountSummary fromAccount(Account account, SimpleDateFormat dbDateFormat, SimpleDateFormat userDateFormat) {
        if (account == null) return null;

        AccountSummary a = new AccountSummary();
        a.accountId = account.getId();
        String name = account.getName();
        a.phone = account.getPhone();
        a.mode = account.getMode();
        a.nextMode = account.getNextMode();
        a.status = account.getStatus();
        double cashBalance = account.getCashBalance();
        a.securityDeparturesCount = account.getSecurityDeparturesCount();
        int payedDevicesCount = account.getPayedDevicesCount();
        String currency = account.getCurrency();
        a.alarmEnabled = account.isAlarmEnabled();
        a.tariffSet = account.isTariffSet();

        // Hands the raw paid-to text to FormatUtils.formatDate together with both formats; null or
        // unparsable input is handled there, not here.
        a.paidToDate = FormatUtils.formatDate(account.getPaidTo(), dbDateFormat, userDateFormat);

        String note = account.getNote();
        // Null, empty and the literal text "null" all become null, so hasNote is true only for
        // real text: "" and "null" give false, and "call first" gives true.
        a.note = (note != null && !TextUtils.isEmpty(note) && !note.equals("null")) ? note : null;
        try {
            if (account.getApp() != null) a.appDevice = AppDeviceDto.fromAppDevice(account.getApp());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (account.getRecommendationSum() != null) a.recommendationSum = RecommendationSumDto.fromRecommendationSum(account.getRecommendationSum());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return a;
    }

    /**
     * Reads the balance from the recommendation sum rather than from the account, and returns 0
     * when that part is absent.
     */
    public double getCashBalance() {
        return recommendationSum != null ? recommendationSum.cashBalance : 0;
    }

    public double getRecommendationTotal() {
        return recommendationSum != null ? recommendationSum.total : 0;
    }

    public String getAlarmId() {
        return appDevice != null ? appDevice.alarmId : null;
    }

    public String getAlarmComment() {
        return appDevice != null ? appDevice.alarmComment : null;
    }

    public GeoLocationDto getAlarmLocation() {
        return appDevice != null ? appDevice.location : null;
    }

    public String getMainDeviceId() {
        return appDevice != null ? appDevice.mainDeviceId : null;
    }

    public boolean hasNote() {
        return note != null;
    }

    public boolean hasMainDeviceId() {
        return appDevice != null && appDevice.mainDeviceId != null;
    }

    public boolean hasMode() {
        return mode != null;
    }

    public boolean isAlarmEnabled() {
        return alarmEnabled;
    }

    public boolean isActive() {
        return status != null && status.equals("active");
    }

    public boolean hasAlarmId() {
        return appDevice != null && appDevice.alarmId != null;
    }

    public boolean isInDebt() {
        return status != null && status.equals("debt");
    }

    public boolean hasDemoAlarmAt() {
        return appDevice != null && appDevice.demoAlarmAt != null;
    }

    public boolean isMaster() {
        return appDevice != null && appDevice.master;
    }

    public boolean isNew() {
        return status != null && status.equals("new");
    }

    /**
     * True when a mode is set and differs from nextMode, including when nextMode is null; a null
     * mode always gives false.
     */
    public boolean isModeChanging() {
        return mode != null && !mode.equals(nextMode);
    }

    public boolean isTariffSet() {
        return tariffSet;
    }
}
