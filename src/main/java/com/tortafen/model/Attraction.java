package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stop of a trip plan: its place, where it stands (WGS84 micro-degrees), and its day and order
 * in the plan.
 */
public class Attraction implements Parcelable {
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

    protected Attraction(Parcel in) {
        this(in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString(), in.readInt(), in.readInt(),
                in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(lon);
        dest.writeInt(lat);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeInt(day);
        dest.writeInt(order);
        dest.writeString(photo);
        dest.writeString(poiId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Attraction> CREATOR = new Creator<Attraction>() {
        @Override
        public Attraction createFromParcel(Parcel in) {
            return new Attraction(in);
        }

        @Override
        public Attraction[] newArray(int size) {
            return new Attraction[size];
        }
    };
}
