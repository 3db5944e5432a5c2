package com.tortafen.model;

/**
 * A stop of a trip plan: its place, where it stands (WGS84 micro-degrees), and its day and order
 * in the plan.
 */
public class Attraction {
    public String name;
    public int lon;
    public int lat;
    public String phone;
    public String address;
    public int day;
    public int order;
    public String photo;
    public String poiId;

    public Attraction(String name, int lon, int lat, String phone, String address, int day, int order, String photo,
            String poiId) {
        this.name = name;
        this.lon = lon;
        this.lat = lat;
        this.phone = phone;
        this.address = address;
        this.day = day;
        this.order = order;
        this.photo = photo;
        this.poiId = poiId;
    }
}
