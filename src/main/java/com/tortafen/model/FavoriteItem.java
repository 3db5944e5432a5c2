/*
 * Mutable favourite-place record with public fields. It can be built empty, from a name and point,
 * from an engine search hit (PoiInfo) or from a server point (PoiInfo2). Every constructor except
 * the Parcel one starts with reset(), which sets defaults and stamps updateTime with the current
 * time; the constructor then overwrites the fields its source provides. The class is Parcelable:
 * writeToParcel and the Parcel constructor move every field in one fixed order, and CREATOR
 * rebuilds instances from a Parcel.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import app.settings.SearchFacade.AdminAreas;
import app.util.AppConfig;

import com.tortafen.navi.jni.CitusApi;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.citus.engine.struct.NDB_POI_BODY_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

/**
 * Favorite Item
 */
public class FavoriteItem implements Parcelable {
    public static final boolean DEBUG = AppConfig.debugEnabled;
    private static final String TAG = AppConfig.favoritePrefix + "FavItemN3";

    // /////////////////////////////////////////////////////////////////////////
    // Basic
    // /////////////////////////////////////////////////////////////////////////
    public String name;
    public String address;
    public String phone;
    public String category;
    public String description;
    public String extra;
    public String memo;
    public String tagsJson;

    // /////////////////////////////////////////////////////////////////////////
    // Internal Ext
    // /////////////////////////////////////////////////////////////////////////
    public double latitude;
    public double longitude;
    /**
     * Set by the constructors to an administrative area name or, for engine results, a zip code;
     * reset() never assigns it.
     */
    public String addressText;
    public String regionCode;
    /**
     * Milliseconds since the epoch, set by reset() to the creation time.
     */
    public long updateTime;

    // /////////////////////////////////////////////////////////////////////////
    // Settings
    // /////////////////////////////////////////////////////////////////////////
    public int type;
    public int iconType;
    public int mode;
    public int subMode;
    public int sortOrder;
    public int flag;
    public int flagA;
    public int extraFlag;
    public int extra1;
    public int extra2;
    public int extra3;
    public int level;
    public int count;

    // /////////////////////////////////////////////////////////////////////////
    // Ext for N3
    // /////////////////////////////////////////////////////////////////////////
    public int roadId;
    public float score;

    /** CONSTRUCTORS */
    public FavoriteItem() {
        reset();
    }

    public FavoriteItem(final String name, final GeoPoint pt, final String address, final int iconType) {
        reset();
        this.name = name;
        // Address and addressText are applied only when pt is non-null. With a null point the
        // address argument is ignored and both fields keep reset's values.
        if (pt != null) {
            this.address = address;
            this.addressText = AdminAreas.adminNameOf(pt);
            this.latitude = pt.getX();
            this.longitude = pt.getY();
        }
        this.iconType = iconType;
    }

    /** For NDB */
    public FavoriteItem(final PoiInfo poi) {
        reset();
        if (poi != null) {
            // basic
            this.name = poi.title;
            this.phone = poi.tel == null ? "" : poi.tel;
            this.address = poi.address;

            // internal
            final NDB_RESULT result = poi.result;
            // Engine map coordinates are converted to WGS84 before they are stored; poi.result
            // must be non-null.
            GeoPoint pLatLon = CitusApi.PROJ_MaptoWGS84(result.x, result.y);
            this.latitude = pLatLon.getX();
            this.longitude = pLatLon.getY();
            boolean isEmptyRegionCode;
            final NDB_POI_BODY_INFO bodyInfo = poi.bodyInfo;
            // A missing body info or ubcode means there is no region code, and that same test
            // picks iconType 13 instead of 4 below.
            if (bodyInfo == null || bodyInfo.ubcode == null) {
                isEmptyRegionCode = true;
            } else {
                isEmptyRegionCode = false;
            }
            this.regionCode = isEmptyRegionCode ? "" : bodyInfo.ubcode;

            // settings
            iconType = isEmptyRegionCode ? 13 : 4;
            // For engine results addressText holds the zip code, or an empty string when there is
            // none.
            addressText = poi.zipCode == null ? "" : poi.zipCode;

            roadId = poi.result.roadid_and_se;
        }
    }

    public FavoriteItem(PoiInfo2 poiInfo) {
        reset();
        // poiInfo must not be null here.
        this.address = poiInfo.address;
        this.iconType = 13;
        // For example 25033000 / 1000000d is 25.033.
        this.latitude = (poiInfo.lat / 1000000d);
        this.longitude = (poiInfo.lon / 1000000d);
        this.phone = poiInfo.phone;
        this.name = poiInfo.poiName;
    }

    private ArrayList parseList(String json) {
        ArrayList list = new ArrayList();
        if (json != null && json.length() > 0) {
            // Removes every square bracket and splits on commas, so "[a,b]" gives a and b. "[]"
            // leaves an empty string whose single piece fails the length check, which gives an
            // empty list.
            String[] tempList = json.replace("[", "").replace("]", "").split(",");
            if (tempList.length > 0 && tempList[0].length() > 0) {
                list = new ArrayList(Arrays.asList(tempList));
            }
        }
        return list;
    }

    /**
     * Parses tagsJson on each call and returns a new list; reset's "[]" yields an empty list.
     */
    public ArrayList getTags() {
        return parseList(tagsJson);
    }

    /**
     * addressText and extraFlag are not assigned here, so after the no-argument constructor
     * addressText is null and extraFlag is 0.
     */
    protected void reset() {
        // basic
        this.name = "";
        this.type = -1;
        this.category = "";
        this.description = "";
        this.extra = "";
        this.phone = "";
        this.address = "";

        // settings
        this.iconType = 0;
        this.sortOrder = 0;

        // internal ext
        this.latitude = 0;
        this.longitude = 0;
        this.regionCode = "";
        this.count = 0;
        // Time.toMillis(true) gives the current time in epoch milliseconds and ignores the
        // daylight-saving flag.
        Time now = new Time();
        now.setToNow();
        this.updateTime = now.toMillis(true);
        this.flag = 0;
        this.description = "";

        // settings
        this.level = 0;

        // Ext for N3
        this.roadId = 0;
        score = 0;
        mode = 0;
        subMode = 0;
        flagA = 0;
        memo = "";
        extra1 = 0;
        extra2 = 0;
        extra3 = 0;
        tagsJson = "[]";
    }

    // /////////////////////////////////////////////////////////////////////////
    // Main Routine
    // /////////////////////////////////////////////////////////////////////////

    public void setAddress(final String address) {
        this.address = address;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Implements - Parcelable
    // /////////////////////////////////////////////////////////////////////////
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * reset icon
     */
    public void setIconType(final int iconType) {
        this.iconType = iconType;
    }

    /**
     * reset location
     */
    public void setLocation(final GeoPoint pt) {
        // pt must not be null. Only the coordinates change; addressText and regionCode keep their
        // earlier values.
        this.latitude = pt.getX();
        this.longitude = pt.getY();
    }

    /**
     * reset name
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * reset phone
     */
    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public void setAddressText(final String addressText) {
        this.addressText = addressText;
    }

    public void setRoadId(final int roadId) {
        this.roadId = roadId;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flag) {
        // This write order is the wire format. The Parcel constructor reads the same fields in the
        // same order, so any field added, removed or moved here must change there too, or every
        // later field is misread.
        out.writeString(name);
        out.writeInt(type);
        out.writeString(category);
        out.writeString(description);
        out.writeString(extra);
        out.writeString(phone);
        out.writeString(address);

        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeString(regionCode);
        out.writeInt(count);
        out.writeInt(iconType);
        out.writeInt(sortOrder);
        out.writeString(addressText);
        out.writeLong(updateTime);
        out.writeInt(this.flag);
        out.writeInt(extraFlag);
        out.writeInt(level);
        out.writeInt(roadId);
        out.writeFloat(score);
        out.writeInt(mode);
        out.writeInt(subMode);
        out.writeInt(flagA);
        out.writeString(memo);
        out.writeInt(extra1);
        out.writeInt(extra2);
        out.writeInt(extra3);
        out.writeString(tagsJson);
    }

    /**
     * Android uses this to rebuild items from a Parcel; newArray only allocates the array.
     */
    public static final Parcelable.Creator<FavoriteItem> CREATOR = new Parcelable.Creator<FavoriteItem>() {
        @Override
        public FavoriteItem createFromParcel(final Parcel in) {
            return new FavoriteItem(in);
        }

        @Override
        public FavoriteItem[] newArray(final int size) {
            return new FavoriteItem[size];
        }
    };

    /** ctor for Parcel */
    public FavoriteItem(final Parcel in) {
        // Does not call reset(). Every field comes from the Parcel, including updateTime, so the
        // original timestamp survives.
        name = in.readString();
        type = in.readInt();
        category = in.readString();
        description = in.readString();
        extra = in.readString();
        phone = in.readString();
        address = in.readString();

        latitude = in.readDouble();
        longitude = in.readDouble();
        regionCode = in.readString();
        count = in.readInt();
        iconType = in.readInt();
        sortOrder = in.readInt();
        addressText = in.readString();
        updateTime = in.readLong();
        flag = in.readInt();
        extraFlag = in.readInt();
        level = in.readInt();
        roadId = in.readInt();
        score = in.readFloat();
        mode = in.readInt();
        subMode = in.readInt();
        flagA = in.readInt();
        memo = in.readString();
        extra1 = in.readInt();
        extra2 = in.readInt();
        extra3 = in.readInt();
        tagsJson = in.readString();
    }

}
