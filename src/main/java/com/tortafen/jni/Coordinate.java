package com.tortafen.jni;

/**
 * A longitude and latitude in integer millionths of a degree, with the text it was read from.
 */
public class Coordinate {
    public int lon;
    public int lat;
    public String name;

    public Coordinate(int lon, int lat) {
        this.lon = lon;
        this.lat = lat;
    }

    public Coordinate(int lon, int lat, String name) {
        this(lon, lat);
        this.name = name;
    }
}
