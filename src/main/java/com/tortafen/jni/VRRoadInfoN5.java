/*
 * Extends the road position with an address, distance, angle, region and a GeoPoint made by
 * dividing the map values by one million.
 */
package com.tortafen.jni;

import app.util.FormatUtils;

import com.tortafen.model.GeoPoint;

public class VRRoadInfoN5 extends VRRoadInfo {
    public String addr;
    public int dist;
    public int angle;
    public String region;
    public GeoPoint kwPosition;

    /**
     * This uses the implicit no-arg super constructor, so the inherited Lat and Lon stay 0 and the
     * position lives only in kwPosition; for example, MapX 25026383 gives an x of about 25.026383.
     */
    public VRRoadInfoN5(String addr, int MapX, int MapY) {
        this.addr = addr;
        this.dist = 0;
        this.angle = 0;
        this.kwPosition = new GeoPoint(MapX / 1000000f, MapY / 1000000f);
    }

    /**
     * Formats dist, which the constructor sets to 0.
     */
    public String getDist() {
        return FormatUtils.formatDistance(dist);
    }

    public VRRoadInfoN5() {
    }
}
