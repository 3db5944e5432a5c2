package com.tortafen.model;

/**
 * A start, via or goal point as a route report sends it: city and town, longitude and latitude in
 * degrees, name, category and uk code.
 */
public class RoutePoint {
    public final String city;
    public final String town;
    public final double lon;
    public final double lat;
    public final String name;
    public final String catg;
    public final String ukcode;

    public RoutePoint(String city, String town, double lon, double lat, String name, String catg, String ukcode) {
        this.city = city;
        this.town = town;
        this.lon = lon;
        this.lat = lat;
        this.name = name;
        this.catg = catg;
        this.ukcode = ukcode;
    }
}
