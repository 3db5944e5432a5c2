package com.tortafen.model;

/**
 * Traffic speed of one highway stretch as the route list draws it: the upper and lower halves of
 * the speed bar each take a highway mode and a speed (TmcSpeedView.setLevels). A speed of -1 means
 * no data.
 */
public class TmcData {
    public String roadName;
    public int firstLevel;
    public double secondLevel;
    public int thirdLevel;
    public double fourthLevel;

    public TmcData() {
        this("", 0, -1, 0, -1);
    }

    public TmcData(String roadName, int firstLevel, double secondLevel, int thirdLevel, double fourthLevel) {
        this.roadName = roadName;
        this.firstLevel = firstLevel;
        this.secondLevel = secondLevel;
        this.thirdLevel = thirdLevel;
        this.fourthLevel = fourthLevel;
    }
}
