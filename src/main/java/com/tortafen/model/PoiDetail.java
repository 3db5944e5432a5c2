/*
 * Holds the detail fields of one place: opening times, payment, links, guides, equipment,
 * fuel-station data, fees, parking, a booking score and a congestion level. parsingData fills the
 * fields from the first object of the result array, and the Parcel constructor with writeToParcel
 * carries the same fields in the same order. Most getters pass the raw strings through
 * nullIfEmpty, so a key absent from the reply, which optString stores as an empty string, reads as
 * null. hasBasicInfo and hasGasInfo build on these getters to tell whether a group of fields has
 * anything to show.
 */
package com.tortafen.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.res2.ResourceIds2;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiDetail extends BaseResult implements Parcelable {

	private String time;
	private String restTime;
	private String creditCardInfo;
	private String url;
	private String intro;
	private String shuttleBusGuide;
	private String driveGuide;
	private String trafficGuide;
	private String urlLocalking;
	/**
	 * Raw list holding the equipment names as strings; it is written and read as a string list in
	 * the parcel.
	 */
	private ArrayList equipment;
	private String gasBrand;
	private String gasBusiness;
	private String gasPayment;
	private String gasService;
	private String gasType;
	private String gasSelf;
	private String fee;
	private String note;
	private ReviewScore bookingInfo;
	private String stallInfo;
	private String parkType;
	private int congestionLevel;
	
	private String rawData;

	public PoiDetail(JSONObject obj) {
		super(obj);
	}

	/**
	 * Reads in the same order writeToParcel writes: eight strings, the equipment list, the
	 * local-link URL, seven fuel and fee strings, three more strings, the booking JSON and the
	 * congestion int. Any change must be made on both sides.
	 */
	public PoiDetail(Parcel in) {
		super(in);
		time = in.readString();
		restTime = in.readString();
		creditCardInfo = in.readString();
		url = in.readString();
		intro = in.readString();
		shuttleBusGuide = in.readString();
		driveGuide = in.readString();
		trafficGuide = in.readString();

		equipment = in.createStringArrayList();
		
		urlLocalking = in.readString();

		gasBrand = in.readString();
		gasBusiness = in.readString();
		gasPayment = in.readString();
		gasService = in.readString();
		gasType = in.readString();
		gasSelf = in.readString();
		fee = in.readString();
		
		note = in.readString();
		stallInfo = in.readString();
		parkType = in.readString();
		String bookingJson = in.readString();
		// The booking score travels as Gson JSON text; a null string means there was no booking
		// info.
		bookingInfo = bookingJson != null ? new Gson().fromJson(bookingJson, ReviewScore.class) : null;
		congestionLevel = in.readInt();
	}
	
	/**
	 * Returns null when "booking_info" is absent or not an object; otherwise Gson maps its JSON
	 * text onto ReviewScore.
	 */
	private ReviewScore parseBookingInfo(JSONObject result) {
		JSONObject obj = result.optJSONObject("booking_info");
		return obj != null ? new Gson().fromJson(obj.toString(), ReviewScore.class) : null;
	}
	
	/**
	 * Converts each element with getString; an element it rejects is logged and skipped, so the
	 * list can be shorter than the array.
	 */
	private ArrayList parseEquipment(JSONArray result) {
		ArrayList arrayList =  new ArrayList();
		
		if(result != null) {
			for (int i = 0; i < result.length(); i++) {
				try {
					arrayList.add(result.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return arrayList;
	}
	
	/**
	 * Maps only the empty string to null; null and non-empty values pass through unchanged.
	 */
	String nullIfEmpty(String value) {
		return (value != null && value.length() == 0 ) ? null: value;
	}
	
	public int getCongestionLevel() {
		return congestionLevel;
	}

	public String getCreditCardInfo() {
		return nullIfEmpty(creditCardInfo);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getDriveGuide() {
		return nullIfEmpty(driveGuide);
	}

	/**
	 * Joins the names with "/": ["Wifi", "Parking"] gives "Wifi/Parking". A null or empty list
	 * gives null, which hasBasicInfo treats as no equipment.
	 */
	public String getEquipmentText() {
		String equipmentText = null;
		if (equipment != null && equipment.size() > 0) {
			StringBuffer equipmentBuffer = new StringBuffer();
			equipmentBuffer.append((String) equipment.get(0));
			for (int i = 1; i < equipment.size(); i++) {
				equipmentBuffer.append("/" + (String) equipment.get(i));
			}
			equipmentText = equipmentBuffer.toString();
		}
		return equipmentText;
	}

	@Override
	public String getRawData() {
		return super.getRawData();
	}

	public String getGasBusiness() {
		return nullIfEmpty(gasBusiness);
	}
	
	public String getGasService() {
		// Commas become the ideographic comma before the empty check: "A,B" becomes "A、B".
		return gasService != null ? nullIfEmpty(gasService.replaceAll(",", "、")) : null;
	}
	
	public String getGasSelf() {
		return nullIfEmpty(gasSelf);
	}
	
	public String getGasType() {
		return nullIfEmpty(gasType);
	}

	public String getIntro() {
		return nullIfEmpty(intro);
	}

	public String getUrlLocalking() {
		return nullIfEmpty(urlLocalking);
	}
	
	public String getFee() {
		return nullIfEmpty(fee);
	}

	@Override
	public void parsingData(JSONArray result) {

		try {
			// Only the first object is read; an empty array throws here, and the catch leaves
			// every field unset.
			JSONObject obj = result.getJSONObject(0);

			time = obj.optString("time");
			restTime = obj.optString("resttime");
			creditCardInfo = obj.optString("credit_card_info");
			url = obj.optString("url");
			intro = obj.optString("intro");
			shuttleBusGuide = obj.optString("shuttleBus_guide");
			driveGuide = obj.optString("drive_guide");
			trafficGuide = obj.optString("traffic_guide");
			urlLocalking = obj.optString("url_localking");
			// optJSONArray gives null when "equipment" is missing, which parseEquipment turns
			// into an empty list.
			equipment = parseEquipment(obj.optJSONArray("equipment"));
			// The explicit "" fallback matches what optString gives a missing key, so these fields
			// also read as null through nullIfEmpty.
			gasBrand = obj.optString("gasbrand", "");
			gasBusiness = obj.optString("gasbusiness", "");
			gasPayment = obj.optString("gaspayment", "");
			gasService = obj.optString("gasservice", "");
			gasType = obj.optString("gastype", "");
			gasSelf = obj.optString("gasself", "");
			fee = obj.optString("fee", "");
			note = obj.optString("note", "");
			stallInfo = obj.optString("stallinfo", "");
			parkType = obj.optString("parktype","");
			bookingInfo = parseBookingInfo(obj);
			congestionLevel = obj.optInt("congestionLevel", 0);	//congestion level
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getParkType() { 
		return nullIfEmpty(parkType);
	}

	public ReviewScore getBookingInfo() {
		return bookingInfo;
	}
			
	public String getRestTime() {
		return nullIfEmpty(restTime);
	}

	public String getShuttleBusGuide() {
		return nullIfEmpty(shuttleBusGuide);
	}

	@Override
	public String toString() {
		return "Credit_card_info:" + creditCardInfo;
	}

	public String getTime() {
		return nullIfEmpty(time);
	}
	
	/**
	 * For each non-empty guide, appends its localized label, the raw text and a newline; with only
	 * driveGuide set the result is the drive label, that text and "\n". Returns null when none of
	 * the three has text.
	 */
	public String getGuideText (Context context) {
		StringBuffer sbGuide = new StringBuffer();
		
		if(this.getShuttleBusGuide() != null) {
			sbGuide.append(context.getString(ResourceIds2.shuttleBusGuideLabel));
			sbGuide.append(shuttleBusGuide+"\n");
		}
		
		if(this.getDriveGuide() != null) {
			sbGuide.append(context.getString(ResourceIds2.driveGuideLabel));
			sbGuide.append(driveGuide+"\n");
		}
		
		if(getTrafficGuide() != null) {
			sbGuide.append(context.getString(ResourceIds2.trafficGuideLabel));
			sbGuide.append(trafficGuide+"\n");
		}
			
		
		String guideText = sbGuide.length() > 0 ? sbGuide.toString() : null;
		
		return guideText;
	}

	public String getTrafficGuide() {
		return nullIfEmpty(trafficGuide);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(time);
		dest.writeString(restTime);
		dest.writeString(creditCardInfo);
		dest.writeString(url);
		dest.writeString(intro);
		dest.writeString(shuttleBusGuide);
		dest.writeString(driveGuide);
		dest.writeString(trafficGuide);

		dest.writeStringList(equipment);
		dest.writeString(urlLocalking);

		dest.writeString(gasBrand);
		dest.writeString(gasBusiness);
		dest.writeString(gasPayment);
		dest.writeString(gasService);
		dest.writeString(gasType);
		dest.writeString(gasSelf);
		dest.writeString(fee);
		
		dest.writeString(note);
		dest.writeString(stallInfo);
		dest.writeString(parkType);
		dest.writeString(bookingInfo != null ? new Gson().toJson(bookingInfo) : null);
		dest.writeInt(congestionLevel);
	}
	
	public static final Parcelable.Creator<PoiDetail> CREATOR = new Parcelable.Creator<PoiDetail>() {
		@Override
		public PoiDetail createFromParcel(Parcel source) {
			return new PoiDetail(source);
		}

		@Override
		public PoiDetail[] newArray(int size) {
			return new PoiDetail[size];

		}
	};

	public String getUrl() {
		return nullIfEmpty(url);
	}

	/**
	 * True when at least one basic field would be shown; the guide check needs the context to load
	 * its labels.
	 */
	public boolean hasBasicInfo(Context context) {
		return (getTime() != null ||
				getRestTime() != null ||
				getCreditCardInfo() != null ||
				getUrl() != null ||
				getIntro() != null ||
				getGuideText(context) != null ||
				getEquipmentText() != null);
	}
	
	public boolean hasGasInfo(Context context) {
		return (getGasType() != null ||
				getGasService() != null ||
				getGasSelf() != null ||
				getGasBusiness() != null ||
				getFee() != null ||
				getParkType() != null);
	}
}
