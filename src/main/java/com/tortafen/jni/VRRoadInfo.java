/*
 * Holds an integer map position, and the constructor stores MapX as Lat and MapY as Lon.
 */
package com.tortafen.jni;

public class VRRoadInfo {
    public int Lat;
    public int Lon;

    public VRRoadInfo(int MapX, int MapY) {
        Lat = MapX;
        Lon = MapY;
    }

    public VRRoadInfo() {
    }
}
