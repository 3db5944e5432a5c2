/*
 * Represents a place with coordinates, address parts, categories and display extras, and can be
 * sent through a Parcel. sortByDistance measures each item's distance from the device's last known
 * location, stores it in the item and sorts by it. getDistanceText reuses that stored distance, or
 * computes a fresh one when it is 0. Several helpers turn raw string fields into display text, and
 * most of them call isEmpty() directly, so those fields must be non-null.
 */
package com.tortafen.model;

import util.AppUtils;
import location.CurrentLocation;

import android.app.Activity;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;

public class PlaceItem implements Parcelable {

    public String id;
    public String district;
    public String name;
    public double latitude;
    public double longitude;
    public String street;
    public String sortCode;
    public String categoryMajor;
    public String categoryMinor;
    public String locationKey;
    public String phone;
    public String fax;
    public String openHours;
    public float rating;
    public String intro;
    public String memo;
    public String extra;
    public int type;
    public String subName;
    public String imagesJson;
    public String subAddress;
    public double distance;
    public String description;
    public String codeText;


    /**
     * Sorts the list that was passed in, nearest first, and returns that same list; a null or
     * empty list comes back unchanged. If no location is known, the distances are left as they
     * were before sorting. An item whose calculation throws IllegalArgumentException is given
     * distance 0, which places it first.
     */
    public static ArrayList<PlaceItem> sortByDistance(Activity activity, ArrayList<PlaceItem> items) {
        Location myLocation;
        if (items == null || items.size() <= 0) {
            return items;
        }

        for (int i = 0; i < items.size(); i++) {

            double distance = 0.;
            double myLat, myLng;

            // The location is looked up again for every item, not once for the whole list.
            myLocation = CurrentLocation.findLastKnownLocation(activity);

            if (myLocation != null) {
                myLat = myLocation.getLatitude();
                myLng = myLocation.getLongitude();
                try {
                    distance = AppUtils.calculateDistance(myLat, myLng, items.get(i).latitude, items.get(i).longitude);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                items.get(i).distance = distance;
            }

        }

        if (items.size() > 0) {
            Collections.sort(items, new Comparator<PlaceItem>() {
                @Override
                public int compare(PlaceItem item1, PlaceItem item2) {
                    int dis = Double.compare(item1.distance, item2.distance);
                    return dis;
                }
            });
        }

        return items;
    }

    public PlaceItem() {

    }

    public String getLocationKey() {
        // locationKey must be non-null. When it is empty, the key is built longitude first:
        // longitude 10.5 and latitude 20.25 give "10.5,20.25".
        return this.locationKey.isEmpty() ? (this.longitude + "," + this.latitude) : this.locationKey;
    }

    /**
     * Any parse failure, a null codeText included, gives 0.
     */
    public int getCodeAsInt() {
        int code = 0;
        try {
            code = Integer.valueOf(codeText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Both categories give "Major > Minor". If only one is present, that one is returned alone. If
     * neither is, the result is "".
     */
    public String getCategoryPath() {
        boolean mj = !categoryMajor.isEmpty();
        boolean mr = !categoryMinor.isEmpty();
        String cat = "";
        if (mj && mr) {
            cat = categoryMajor + " > " + categoryMinor;
        } else {
            cat = mr ? categoryMinor : cat;
            cat = mj ? categoryMajor : cat;
        }
        return cat;
    }

    /**
     * A stored distance above 0 is formatted directly. Otherwise the distance is computed from the
     * last known location; if the calculation throws, the text is "0.0m", and if there is no
     * location at all, it is "".
     */
    public String getDistanceText(Activity activity) {

        String text2Show = "";

        if (this.distance > 0.0) {
            String distanceString = AppUtils.formatDistance(this.distance);
            text2Show += distanceString;

        } else {
            Location myLocation = CurrentLocation.findLastKnownLocation(activity);
            double myLat = 0;
            double myLng = 0;

            if (myLocation != null) {
                myLat = myLocation.getLatitude();
                myLng = myLocation.getLongitude();
                String distanceString = "0.0m";
                try {
                    double distance = AppUtils.calculateDistance(myLat, myLng, this.latitude, this.longitude);

                    distanceString = AppUtils.formatDistance(distance);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                text2Show += distanceString;
            }
        }

        return text2Show;
    }

    /**
     * Reads fields in exactly the order that writeToParcel writes them, so a change to either
     * method must be made in both.
     */
    public PlaceItem(Parcel in) {
        id = in.readString();
        district = in.readString();
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        street = in.readString();
        sortCode = in.readString();
        categoryMajor = in.readString();
        categoryMinor = in.readString();
        locationKey = in.readString();
        phone = in.readString();
        fax = in.readString();
        openHours = in.readString();
        rating = in.readFloat();
        intro = in.readString();
        memo = in.readString();
        extra = in.readString();
        type = in.readInt();
        subName = in.readString();
        imagesJson = in.readString();
        subAddress = in.readString();
        distance = in.readDouble();
        description = in.readString();
        codeText = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.district);
        dest.writeString(this.name);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.street);
        dest.writeString(this.sortCode);
        dest.writeString(this.categoryMajor);
        dest.writeString(this.categoryMinor);
        dest.writeString(this.locationKey);
        dest.writeString(this.phone);
        dest.writeString(this.fax);
        dest.writeString(this.openHours);
        dest.writeFloat(this.rating);
        dest.writeString(this.intro);
        dest.writeString(this.memo);
        dest.writeString(this.extra);
        dest.writeInt(this.type);
        dest.writeString(this.subName);
        dest.writeString(this.imagesJson);
        dest.writeString(this.subAddress);
        dest.writeDouble(this.distance);
        dest.writeString(this.description);
        dest.writeString(this.codeText);
    }

    public static final Parcelable.Creator<PlaceItem> CREATOR = new Parcelable.Creator<PlaceItem>() {
        @Override
        public PlaceItem createFromParcel(Parcel in) {
            return new PlaceItem(in);
        }

        @Override
        public PlaceItem[] newArray(int size) {
            return new PlaceItem[size];
        }
    };

    /**
     * Like getCodeAsInt, this gives 0 for a null or non-numeric sortCode.
     */
    public int getSortCodeInt() {
        int code = 0;
        try {
            code = Integer.valueOf(sortCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * district and street must be non-null. If only one of them is non-empty, it is returned
     * alone. "North" and "Main St" are joined as "North Main St", while parts ending or starting
     * in a non-ASCII character are joined with no space.
     */
    public String getFullAddress() {

        boolean hasDistrict = !this.district.isEmpty();
        boolean hasSta = !this.street.isEmpty();
        String sta = hasSta ? this.street : "";
        String dst = hasDistrict ? this.district : "";

        if (hasDistrict && hasSta) {
            try {
                // first character of the street
                String sw = sta.substring(0, 1);
                // last character of the district
                String ew = dst.substring(dst.length() - 1, dst.length());

                // separate the parts with a space when both touching characters are ASCII
                if (ew.charAt(0) < 128 && sw.charAt(0) < 128) {
                    dst += " ";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return dst + sta;
    }

    /**
     * Maps null to "", and returns any other string as it is.
     */
    public String orEmpty(String string) {
        return this.orDefault(string, "");
    }

    public String orDefault(String string, String options) {
        return string == null ? options : string;
    }

    /**
     * Returns the first entry of the JSON array when that entry is non-empty. Otherwise, or when
     * the text is not a JSON array or the array is empty (get(0) throws), it returns imagesJson
     * itself. A null imagesJson gives "".
     */
    public String getImageUrl() {
        String imgUrl = "";
        if (this.imagesJson != null) {
            try {
                JSONArray root = new JSONArray(this.imagesJson);
                imgUrl = root.get(0).toString().isEmpty() ? this.imagesJson : root.get(0).toString();
            } catch (JSONException e) {
                e.printStackTrace();
                imgUrl = this.imagesJson;
            }

        }
        return imgUrl;
    }

    public String getDescription() {
        return this.orEmpty(this.description);
    }

    public GeoPoint toLatLng() {
        return new GeoPoint(this.latitude, this.longitude);
    }
}
