/*
 * Parses a single coupon from the first object in a JSON result array into the nested Parcelable
 * Coupon. Coupon then turns its raw string fields into display text: formatted dates, bullet
 * descriptions, note paragraphs, a share summary and place lists parsed from the pois string.
 * Parcel writes and reads follow the same fixed field order, so the object survives being passed
 * between Android components.
 */
package com.tortafen.model;

import baseres.DrawableIds;
import app.res2.DrawableRes;
import app.res2.ResourceIds2;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponResult extends BaseResult {

    /**
     * All fields are public and mutable. parsingData fills them one key at a time, and any key
     * that is absent keeps its default of null or 0.
     */
    public static class Coupon implements Parcelable {

        public int cpId;
        public String content;
        public String startDate;
        public String endDate;
        public String activeDate;
        public String title;
        public String forMember;
        public int leftNum;
        public String note;
        public String intro;
        public String picUrl;
        public int gotCp;
        public String pois;
        public String cpUrl;
        public String name;
        public String priceMessage;
        public int price;
        public String artUrl;
        public String buttonMessage;
        public int buttonType;

        public Coupon(int cpId, String content, String startDate, String endDate, String activeDate, String title, String forMember, int leftNum, String note, String intro, String picUrl, int gotCp, String pois, String cpUrl, String name, String btn_msg, int btn_type, int price, String price_msg, String art_url) {

            this.cpId = cpId;
            this.content = content;
            this.startDate = startDate;
            this.endDate = endDate;
            this.activeDate = activeDate;
            this.title = title;
            this.forMember = forMember;
            this.leftNum = leftNum;
            this.note = note;
            this.intro = intro;
            this.picUrl = picUrl;
            this.gotCp = gotCp;
            this.pois = pois;
            this.cpUrl = cpUrl;
            this.name = name;
            this.buttonMessage = btn_msg;
            this.buttonType = btn_type;
            this.price = price;
            this.priceMessage = price_msg;
            this.artUrl = art_url;
        }

        public Coupon() {
            super();
        }

        /**
         * Turns "yyyy-MM-dd HH:mm" text into "yyyy/MM/dd", which drops the time. If parsing fails
         * for any reason, a null source included, the exception is caught and the source string is
         * returned as it was.
         */
        public static String formatDate(String source) {
            String ret = source;
            try {
                SimpleDateFormat sdf1 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm");
                SimpleDateFormat sdf2 = new SimpleDateFormat(
                        "yyyy/MM/dd");
                Date string2Date = sdf1.parse(source);
                sdf2.format(string2Date);

                ret = sdf2.format(string2Date).toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        /**
         * Only the exact string "True" gives true. "False", null and any other text, "true"
         * included, give false.
         */
        public boolean isForMember() {
            if (this.forMember != null) {
                if (this.forMember.equals("True")) {
                    return true;
                } else {
                    if (this.forMember.equals("False")) {
                        return false;
                    }
                }
            }
            return false;
        }

        /**
         * artUrl takes priority over cpUrl. If both are null or empty, the result is "".
         */
        public String getDisplayUrl() {
            if (this.artUrl != null && !this.artUrl.equals(null) && this.artUrl.length() > 0) {
                return this.artUrl;
            } else {
                if (this.cpUrl != null && !this.cpUrl.equals(null) && this.cpUrl.length() > 0) {
                    return this.cpUrl;
                } else {
                    return "";
                }
            }
        }

        /**
         * A buttonType of 1 picks the highlight color. Every other value, including the default 0,
         * keeps the default color.
         */
        public int getDisplayColor() {
            int color = DrawableIds.defaultColor;
            switch (this.buttonType) {
                case 1:
                    color = DrawableRes.highlightColor;
                    break;
                default:
                    break;
            }
            return color;
        }

        /**
         * Maps a null message to "".
         */
        public String getButtonMessage() {
            if (this.buttonMessage != null && this.buttonMessage.length() > 0) {
                return this.buttonMessage;
            }
            return "";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here must match the constructor's parameter order, because CREATOR
         * passes reads straight into that constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.cpId);
            dest.writeString(this.content);
            dest.writeString(this.startDate);
            dest.writeString(this.endDate);
            dest.writeString(this.activeDate);
            dest.writeString(this.title);
            dest.writeString(this.forMember);
            dest.writeInt(this.leftNum);
            dest.writeString(this.note);
            dest.writeString(this.intro);
            dest.writeString(this.picUrl);
            dest.writeInt(this.gotCp);
            dest.writeString(this.pois);
            dest.writeString(this.cpUrl);
            dest.writeString(this.name);
            dest.writeString(this.buttonMessage);
            dest.writeInt(this.buttonType);
            dest.writeInt(this.price);
            dest.writeString(this.priceMessage);
            dest.writeString(this.artUrl);
        }

        public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {

            @Override
            public Coupon createFromParcel(Parcel source) {
                // Java evaluates arguments left to right, so each read consumes the parcel in the
                // same order that writeToParcel wrote it.
                return new Coupon(source.readInt(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readInt(), source.readString(), source.readString(), source.readString(), source.readInt(), source.readString(), source.readString(), source.readString(), source.readString(), source.readInt(), source.readInt(), source.readString(), source.readString());
            }

            @Override
            public Coupon[] newArray(int size) {
                return new Coupon[size];
            }

        };

        public String getCpUrlOrDefault(Activity activity) {
            // Only null falls back to the string resource, so an empty cpUrl is returned as it is.
            return cpUrl == null ? activity.getString(ResourceIds2.couponUrlFallback) : cpUrl;
        }


        /**
         * intro must be non-null, because isEmpty() is called on it. A JSON array such as
         * ["A","B"] becomes "● A\n\n● B\n\n". Text that is not a JSON array is returned unchanged,
         * and an empty intro gives "".
         */
        public String getFormattedDescription() {
            String ret = "";
            if (!intro.isEmpty()) {
                try {
                    JSONArray root = new JSONArray(intro);
                    for (int i = 0; i < root.length(); i++) {
                        String t = root.getString(i);
                        ret += "● " + t + "\n\n";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ret = intro;
                }
            }
            return ret;
        }

        public String getFormattedNote() {
            // Each "@" becomes a blank line between paragraphs, so "x@y" gives "x\n\ny". A null
            // note gives "".
            String ret = note != null ? note.replaceAll("@", "\n\n") : "";
            return ret;
        }

        /**
         * Delegates to PoiListParser. It returns null, not an empty list, when pois is null or
         * empty, and every call parses pois again.
         */
        public ArrayList getPoiList() {
            ArrayList<PlaceItem> list = null;
            if (pois != null && !pois.isEmpty()) {
                list = PoiListParser.parsePoiList(pois);
            }
            return list;
        }

        public String getPriceMessageOrEmpty() {
            return priceMessage == null ? "" : priceMessage;
        }

        /**
         * Builds one line each for the title, the date range when there is one, the content and
         * the URL. The title gets a "[district] " prefix when the first place has a district.
         * content must be non-null, because isEmpty() is called on it.
         */
        public String getSummary(Activity activity) {
            String text;
            if (getPoiList() != null && getPoiList().size() > 0 && ((PlaceItem) getPoiList().get(0)).district != null) {
                text = "[" + ((PlaceItem) getPoiList().get(0)).district + "] " + title + "\n";
            } else {
                text = title + "\n";
            }
            if (!getDateRange().isEmpty()) {
                text += getDateRange() + "\n";
            }
            if (!content.isEmpty()) {
                text += content + "\n";
            }
            text += getCpUrlOrDefault(activity) + "\n";
            return text;
        }

        /**
         * Uses the same district-prefix rule as getSummary, but without the trailing newline.
         */
        public String getTitleWithCategory() {
            if (getPoiList() != null && getPoiList().size() > 0 && ((PlaceItem) getPoiList().get(0)).district != null) {
                return "[" + ((PlaceItem) getPoiList().get(0)).district + "] " + title;
            } else {
                return title;
            }
        }

        /**
         * Empty when either date is missing or empty.
         */
        public String getDateRange() {
            if (startDate == null || endDate == null || startDate.isEmpty() || endDate.isEmpty()) {
                return "";
            }
            // Each end goes through formatDate, so an end that cannot be parsed shows its raw text
            // on its side of " ~ ".
            return formatDate(startDate) + " ~ " + formatDate(endDate);
        }
    }

    private Coupon coupon;
    /**
     * Keeps the exact JSON text passed to the constructor so that getRawData can return it.
     */
    String rawData;

    public Coupon getCoupon() {
        return this.coupon;
    }

    public CouponResult(String jsonString) {
        super(jsonString);
        this.rawData = jsonString;
    }

    @Override
    public String getRawData() {
        return this.rawData;
    }

    /**
     * If the array is empty, getJSONObject(0) throws JSONException, and so does a matching key
     * holding the wrong type; in either case coupon is reset to null. Fields assigned before the
     * exception are discarded along with the object.
     */
    @Override
    public void parsingData(JSONArray results) {
        try {
            this.coupon = new Coupon();
            JSONObject jsonObject = results.getJSONObject(0);
            if (BaseResult.checkObjNotEmpty(jsonObject, "cpid")) {
                this.coupon.cpId = jsonObject.getInt("cpid");
            }

            if (BaseResult.checkObjNotEmpty(jsonObject, "content")) {
                this.coupon.content = jsonObject.getString("content");
            }

            if (BaseResult.checkObjNotEmpty(jsonObject, "startdt")) {
                this.coupon.startDate = jsonObject.getString("startdt");
            }

            if (BaseResult.checkObjNotEmpty(jsonObject, "enddt")) {
                this.coupon.endDate = jsonObject.getString("enddt");
            }

            if (BaseResult.checkObjNotEmpty(jsonObject, "activedt")) {
                this.coupon.activeDate = jsonObject.getString("activedt");
            }

            if (BaseResult.checkObjNotEmpty(jsonObject, "title")) {
                this.coupon.title = jsonObject.getString("title");
            }

            if (BaseResult.checkObjNotEmpty(jsonObject, "formember")) {
                this.coupon.forMember = jsonObject.getString("formember");
            }

            if (BaseResult.checkObjNotEmpty(jsonObject, "leftnum")) {
                this.coupon.leftNum = jsonObject.getInt("leftnum");
            }

            if (BaseResult.checkObjNotEmpty(jsonObject, "note")) {
                this.coupon.note = jsonObject.getString("note");
            }

            if (BaseResult.checkObjNotEmpty(jsonObject, "intro")) {
                this.coupon.intro = jsonObject.getString("intro");
            }

            if (BaseResult.checkObjNotEmpty(jsonObject, "picurl")) {
                this.coupon.picUrl = jsonObject.getString("picurl");
            }

            if (BaseResult.checkObjNotEmpty(jsonObject, "gotcp")) {
                this.coupon.gotCp = jsonObject.getInt("gotcp");
            }

            if (BaseResult.checkObjNotEmpty(jsonObject, "pois")) {
                this.coupon.pois = jsonObject.getString("pois");
            }

            if (BaseResult.checkObjNotEmpty(jsonObject, "cpurl")) {
                this.coupon.cpUrl = jsonObject.getString("cpurl");
            }

            if (BaseResult.checkObjNotEmpty(jsonObject, "name")) {
                this.coupon.name = jsonObject.getString("name");
            }

            if (BaseResult.checkObjNotEmpty(jsonObject, "btn_msg")) {
                this.coupon.buttonMessage = jsonObject.getString("btn_msg");
            }

            if (BaseResult.checkObjNotEmpty(jsonObject, "btn_type")) {
                this.coupon.buttonType = jsonObject.getInt("btn_type");
            }

            if (BaseResult.checkObjNotEmpty(jsonObject, "price_msg")) {
                this.coupon.priceMessage = jsonObject.getString("price_msg");
            }

            if (BaseResult.checkObjNotEmpty(jsonObject, "price")) {
                this.coupon.price = jsonObject.getInt("price");
            }

            if (BaseResult.checkObjNotEmpty(jsonObject, "arturl")) {
                this.coupon.artUrl = jsonObject.getString("arturl");
            }
        } catch (JSONException e1) {
            this.coupon = null;
            e1.printStackTrace();
        }
    }
}
