package com.tortafen.model;

/**
 * One stop of a trip plan as the plan upload sends it: the place (name, position in engine units,
 * phone, address, uk code), its day and order in the plan, and the user's memo.
 */
public class CurrentLocation {
    public String name;
    public int lat;
    public int lon;
    public String tel;
    public String address;
    public int day;
    public int order;
    public String memo;
    public String uk;

    public CurrentLocation(String name, int lat, int lon, String tel, String address, int day, int order, String memo, String uk) {
        this.name = name;
        this.lat = lat;
        this.lon = lon;
        this.tel = tel;
        this.address = address;
        this.day = day;
        this.order = order;
        this.memo = memo;
        this.uk = uk;
    }
}
