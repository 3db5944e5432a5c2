package com.tortafen.model;

import android.content.Context;

import com.tortafen.api.utility.UtilityApi;

/**
 * What the gas-station look-up (GetGasStationsByUKs) tells about one station, by its uk code: its
 * business hours and its self-service fuels (address, phone and brand come from the map data, not
 * from this answer, and are not kept). Values the answer does not carry are null.
 */
public class GasStationInfo {

    private final String title;
    private final String businessHours;
    private final String selfServiceFuels;
    private final String ukCode;

    public GasStationInfo(String title, String businessHours, String address, String tel, String brand,
                          String selfServiceFuels, String ukCode) {
        this.title = title;
        this.businessHours = businessHours;
        this.selfServiceFuels = selfServiceFuels;
        this.ukCode = ukCode;
    }

    public String getTitle() {
        return UtilityApi.getValidOrEmpty(title);
    }

    /**
     * The self-service fuels, joined as the answer gave them; "" when there are none.
     */
    public String getPriceText(Context context) {
        return UtilityApi.getValidOrEmpty(selfServiceFuels);
    }

    /**
     * The business hours, then the self-service fuels, one a line.
     */
    public String getSummary(Context context) {
        String hours = UtilityApi.getValidOrEmpty(businessHours);
        String fuels = getPriceText(context);
        if (hours.isEmpty()) return fuels;
        return fuels.isEmpty() ? hours : hours + "\n" + fuels;
    }
}
