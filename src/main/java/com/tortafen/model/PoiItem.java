/*
 * Holds one place record (name, address, contact, coordinates, stall counts, rates and an extra
 * message) and turns its numeric text into display values. The count and rate getters parse their
 * strings and fall back to -1. getStallText and getRateText build display strings from those
 * results using format resources. The record travels between components as a Parcelable, with the
 * Parcel constructor reading fields in the order writeToParcel writes them.
 */
package com.tortafen.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.api.utility.UtilityApi;

import app.res2.ResourceIds2;

/**
 * 用於 PoiListResult
 */
public class PoiItem implements Parcelable {
    
    String name;
    String address;
    String tel;
    String ukCode;
    String flagRealtime;
    String eStall;
    String tStall;
    String opTime;
    String fee;
    String note;
    double lat;
    double lon;
    String rate;
    String rateOnetime;
    String message2;
    
    /**
     * Stores every argument as given without checks; PoiListResult passes optString and optDouble
     * results, so missing keys arrive as empty strings and missing coordinates as NaN.
     */
    public PoiItem(
            
            String name,
            String address,
            String tel,
            String ukCode,
            String flagRealTime,
            String eStall,
            String tStall,
            String opTime,
            String fee,
            String note,
            double lat,
            double lon,
            String rate,
            String rateOneTime,
            String message2 ) {
        
        this.name = name;
        this.address = address;
        this.tel = tel;
        this.ukCode = ukCode;
        this.flagRealtime = flagRealTime;
        this.eStall = eStall;
        this.tStall = tStall;
        this.opTime = opTime;
        this.fee = fee;
        this.note = note;
        this.lat = lat;
        this.lon = lon;
        this.rate = rate;
        this.rateOnetime = rateOneTime;
        this.message2 = message2;
    }
    
    /**
     * The field order here must match writeToParcel exactly, with lat and lon read as doubles
     * between note and rate.
     */
    public PoiItem(Parcel in) {
        
        this.name = in.readString();
        this.address = in.readString();
        this.tel = in.readString();
        this.ukCode = in.readString();
        this.flagRealtime = in.readString();
        this.eStall = in.readString();
        this.tStall = in.readString();
        this.opTime = in.readString();
        this.fee = in.readString();
        this.note = in.readString();
        this.lat = in.readDouble();
        this.lon = in.readDouble();
        this.rate = in.readString();
        this.rateOnetime = in.readString();
        this.message2 = in.readString();
    }
    
    public String getEStall() {
        return eStall;
    }
    
    /**
     * Get parking lots count
     * 
     * Only read when the total stall value is set.
     * Return -1 if information not available.
     */
    public int getEStallCount() {
        
        int count = -1;
        
        // A non-numeric eStall, for example "n/a", makes parseInt throw and leaves count at -1.
        if (UtilityApi.isValidString(tStall)) {
            try {
                count = Integer.parseInt(eStall);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return count;
    }
    
    /**
     * Format rating text.
     * Return empty string if no rating is available.
     */
    public String getRateText(Context context) {
        String rateInfo = "";
        
        // The regular rate wins; the one-time rate is used only when getRateValue is negative,
        // which covers a missing or unparseable rate. For example, rate "" with rateOnetime "30"
        // formats 30 with rateOneTimeFormat.
        if (getRateValue() >= 0) {
            rateInfo = String.format(context.getString(ResourceIds2.rateFormat), getRateValue());
        } else if (getRateOneTimeValue() >= 0) {
            rateInfo = String.format(context.getString(ResourceIds2.rateOneTimeFormat), getRateOneTimeValue());
        }
        
        return rateInfo;
    }
    
    /**
     * Get rating value
     * 
     * Return -1 if information not available.
     */
    public int getRateValue() {
        
        int rateValue = -1;
        
        if (UtilityApi.isValidString(rate)) {
            try {
               // Integer.valueOf is unboxed into the int; text such as "4.5" throws and keeps -1.
               rateValue = Integer.valueOf(rate);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        
        return rateValue;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Get rating of onetime value
     * 
     * Return -1 if information not available.
     */
    public int getRateOneTimeValue() {
        
        int oneTimeValue = -1;
        if (UtilityApi.isValidString(rateOnetime)) {
            try {
                oneTimeValue = Integer.valueOf(rateOnetime);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return oneTimeValue;
    }
    
    
    
    /** 
     * Format stall text
     * Return message2 if the stall count is not available, the formatted
     * counts if both counts are available, otherwise an empty string.
     */
    public String getStallText(Context context) {
        
        String stallInfo = "";
        
        // The format receives the raw strings, not the parsed ints, so eStall "12" and tStall "40"
        // pass "12" and "40". Because getEStallCount already requires a valid tStall, the empty
        // result arises only when tStall is present but non-numeric.
        if (getEStallCount() < 0) {
            stallInfo = message2;
        } else if (getEStallCount() >= 0 && getTStallCount() >= 0) {
            stallInfo = String.format(context.getString(ResourceIds2.stallFormat), getEStall(), getTStall());
        }
        
        return stallInfo;
    }
    
    public String getTStall() {
        return tStall;
    }
    
    /**
     * Get total stall count value
     * Return -1 if information not available.
     */
    public int getTStallCount() {
        
        int count = -1;
        if (UtilityApi.isValidString(tStall)) {
            try {
                // The same rule as the other count getters applies: unparseable text gives -1.
                count = Integer.parseInt(tStall);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return count;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        // Strings and doubles go out in a fixed order that the Parcel constructor replays; adding
        // a field means adding it at the same spot in both.
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(tel);
        dest.writeString(ukCode);
        dest.writeString(flagRealtime);
        dest.writeString(eStall);
        dest.writeString(tStall);
        dest.writeString(opTime);
        dest.writeString(fee);
        dest.writeString(note);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(rate);
        dest.writeString(rateOnetime);
        dest.writeString(message2);
    }
    
    /**
     * Lets Android rebuild PoiItem objects and arrays from a Parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PoiItem> CREATOR =
        new Parcelable.Creator<PoiItem>() {
        
            @Override
            public PoiItem[] newArray(int size) {
                return new PoiItem[size];
            }
            
            @Override
            public PoiItem createFromParcel(Parcel in) {
                return new PoiItem(in);
            }
        };
}
