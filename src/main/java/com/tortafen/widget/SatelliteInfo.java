package com.tortafen.widget;

/**
 * One satellite of an NMEA GSV sentence, as DirectionChartView draws it.
 */
public class SatelliteInfo {
    private final int prn;
    private final float elevation;
    private final float azimuth;
    private final float snr;
    private final boolean usedInFix;

    public SatelliteInfo(int prn, float elevation, float azimuth, float snr, boolean usedInFix) {
        this.prn = prn;
        this.elevation = elevation;
        this.azimuth = azimuth;
        this.snr = snr;
        this.usedInFix = usedInFix;
    }

    public int getPrn() {
        return prn;
    }

    public float getElevation() {
        return elevation;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public float getSnr() {
        return snr;
    }

    public boolean isUsedInFix() {
        return usedInFix;
    }
}
