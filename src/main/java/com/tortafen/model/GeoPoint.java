/*
 * Represents a coordinate as two doubles, where x carries latitude and y longitude, the way
 * fromScaled and formatCoordinate both use them. Factory methods build points from micro-degree
 * integers, from engine map positions projected to WGS84 through CitusApi, or from a fixed
 * default. Points are Parcelable and are written and read as x then y.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.DebugUtil;

import com.tortafen.jni.Coordinate;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import kr.co.citus.engine.struct.IPOINT;
import kr.co.citus.engine.struct.NDB_RESULT;

public class GeoPoint implements Parcelable {

    /**
     * Latitude in degrees, while y below holds longitude.
     */
    double x;
    double y;

    public GeoPoint(double x, double y){
        DebugUtil.trace();
        this.x  = x;
        this.y  = y;
    }

    public GeoPoint(Parcel in) {
        x = in.readDouble();
        y = in.readDouble();
    }

    public static final Creator<GeoPoint> CREATOR = new Creator<GeoPoint>() {
        @Override
        public GeoPoint createFromParcel(Parcel in) {
            return new GeoPoint(in);
        }

        @Override
        public GeoPoint[] newArray(int size) {
            return new GeoPoint[size];
        }
    };

    public static GeoPoint fromCoordinate(Coordinate c) {
        return fromMicroDegrees(c.lat, c.lon);
    }

    /**
     * Divides both values by 1,000,000, so 25026383 becomes about 25.026383.
     */
    public static GeoPoint fromMicroDegrees(long lat, long lon) {
        return fromScaled(lat, lon, 1_000_000.0f);
    }

    public static GeoPoint defaultLocation() {
        return new GeoPoint(25.026383, 121.5217781);
    }

    /**
     * Prefers the engine's car position when both of its map coordinates are positive, then the
     * caller's fallback when both are non-zero, then defaultLocation; for example, a fallback of
     * 0, 121.5 skips to the default because its latitude is 0.
     */
    public static GeoPoint currentOrDefault(double fallbackLat, double fallbackLon) {
        IPOINT p = EngineApi.Search.SYS_GetCarPos_ForSearch();
        if (p != null && p.x > 0 && p.y > 0) {
            return CitusApi.PROJ_MaptoWGS84(p.x, p.y);
        }

        if (fallbackLat != 0 && fallbackLon != 0) {
            return new GeoPoint(fallbackLat, fallbackLon);
        }

        return defaultLocation();
    }

    public static GeoPoint fromNdbResult(NDB_RESULT result) {
        return CitusApi.PROJ_MaptoWGS84(result.x, result.y);
    }

    /**
     * Requires info.result to be set, since fromNdbResult reads its x and y.
     */
    public static GeoPoint fromPoi(PoiInfo info) {
        return fromNdbResult(info.result);
    }

    /**
     * Divides in float, then parses the float's decimal string back to a double, so the result
     * carries the float's short decimal form rather than its exact binary value; if parsing fails,
     * that coordinate stays 0.0.
     */
    static GeoPoint fromScaled(long lat, long lon, float scale) {
        double geoY = 0.0;
        double geoX = 0.0;
        try {
            geoY = Double.valueOf(Float.valueOf(lat / scale).toString()).doubleValue();
            geoX = Double.valueOf(Float.valueOf(lon / scale).toString()).doubleValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return new GeoPoint(geoY, geoX);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    /**
     * Prints longitude after E and latitude after N with six decimals, so 25.026383, 121.5217781
     * gives E 121.521778 ,N 25.026383.
     */
    public String formatCoordinate() {
        NumberFormat n = new DecimalFormat("###.000000");
        String format = "E " + n.format(this.getY()) + " ,N " + n.format(this.getX());
        return format;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, which reads x then y.
        dest.writeDouble(this.x);
        dest.writeDouble(this.y);
    }
}
