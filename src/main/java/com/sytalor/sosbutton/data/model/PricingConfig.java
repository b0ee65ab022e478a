/*
 * Holds the tariff configuration as two raw maps, modes and prices, which Gson fills from JSON.
 */
package com.sytalor.sosbutton.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Конфигурация тарифов.
 */
public class PricingConfig {

    @Expose
    @SerializedName("modes")
    public Map modes;

    @Expose
    @SerializedName("prices")
    public Map prices;
}
