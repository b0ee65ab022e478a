/*
 * Copies the amounts and device count of a RecommendationSum into primitive fields for
 * AccountSummary; a null input gives null.
 */
package com.sytalor.sosbutton.data.model;

public class RecommendationSumDto {

    public double total;
    public double cashBalance;
    public double account;
    public double devices;
    public int devicesCount;
    public double securityDepartures;

    /**
     * AccountSummary.getCashBalance and getRecommendationTotal read their values from the object
     * this returns.
     */
    public static RecommendationSumDto fromRecommendationSum(RecommendationSum recommendationSum) {
        if (recommendationSum == null) return null;

        RecommendationSumDto r = new RecommendationSumDto();
        int recordId = recommendationSum.getId();
        r.total = recommendationSum.getTotal();
        r.cashBalance = recommendationSum.getCashBalance();
        String paidTo = recommendationSum.getPaidTo();
        r.account = recommendationSum.getAccount();
        r.devices = recommendationSum.getDevices();
        r.devicesCount = recommendationSum.getDevicesCount();
        r.securityDepartures = recommendationSum.getSecurityDepartures();
        int securityDeparturesCount = recommendationSum.getSecurityDeparturesCount();
        return r;
    }
}
