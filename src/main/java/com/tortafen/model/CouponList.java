/*
 * Turns a JSON array of coupon objects into a list of Coupon values and gives each coupon display
 * helpers for its title, dates, counts and limits. parsingData builds a fresh list with one Coupon
 * per array element, copying only the keys that checkObjNotEmpty accepts. Coupon also moves
 * between Android components as a Parcelable, and fillFrom copies every field from an
 * app.coupon2.Coupon. The raw response text is kept alongside for getRawData.
 */
package com.tortafen.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.res2.ResourceIds2;

import com.tortafen.api.utility.UtilityApi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class CouponList extends BaseResult{
	/**
	 * Stays null until parsingData sees a non-empty array, so callers can get null here rather
	 * than an empty list.
	 */
	ArrayList coupons;
	String rawData;
	public CouponList(String rawData) {
		super(rawData);
		this.rawData = rawData;
	}
	public ArrayList getCoupons() {
		return this.coupons;
	}
	@Override
	public void parsingData(JSONArray arrayJson) {
		try {
			// A null or empty array skips parsing entirely, so coupons is not reassigned and stays
			// null on a new object.
			if (arrayJson != null && arrayJson.length() > 0) {

				coupons = new ArrayList();
				for (int i = 0; i < arrayJson.length(); i++) {

					// Keys that are absent or rejected leave the defaults: 0 for int fields and
					// null for String fields. Each getJSONObject(i) call fetches the same element
					// again.
					Coupon cp = new Coupon();

					if (checkObjNotEmpty(arrayJson.getJSONObject(i), "cpid")) {
						cp.cpId = arrayJson.getJSONObject(i).getInt("cpid");
					} 

					if (checkObjNotEmpty(arrayJson.getJSONObject(i), "startdt")) {
						cp.startDate = arrayJson.getJSONObject(i).getString(
								"startdt");
					} 

					if (checkObjNotEmpty(arrayJson.getJSONObject(i), "enddt")) {
						cp.endDate = arrayJson.getJSONObject(i).getString(
								"enddt");
					}

					if (checkObjNotEmpty(arrayJson.getJSONObject(i), "title")) {
						cp.title = arrayJson.getJSONObject(i).getString(
								"title");
					}

					if (checkObjNotEmpty(arrayJson.getJSONObject(i),
							"marketingtitle")) {
						cp.marketingTitle = arrayJson.getJSONObject(i)
								.getString("marketingtitle");
					} 

					if (checkObjNotEmpty(arrayJson.getJSONObject(i), "picurl")) {
						cp.picUrl = arrayJson.getJSONObject(i).getString("picurl");
					} 

					if (checkObjNotEmpty(arrayJson.getJSONObject(i), "cptype")) {
						cp.cpType = arrayJson.getJSONObject(i).getInt("cptype");
					} 

					if (checkObjNotEmpty(arrayJson.getJSONObject(i),
							"limitdays")) {
						cp.limitDays = arrayJson.getJSONObject(i).getInt(
								"limitdays");
					} 

					if (checkObjNotEmpty(arrayJson.getJSONObject(i), "name")) {
						cp.name = arrayJson.getJSONObject(i).getString(
								"name");
					} 

					if (checkObjNotEmpty(arrayJson.getJSONObject(i),
							"receivenum")) {
						cp.receiveNum = arrayJson.getJSONObject(i).getInt(
								"receivenum");
					} 

					if (checkObjNotEmpty(arrayJson.getJSONObject(i), "leftnum")) {
						cp.leftNum = arrayJson.getJSONObject(i).getInt(
								"leftnum");
					} 

					if (checkObjNotEmpty(arrayJson.getJSONObject(i),
							"price_msg")) {
						cp.priceMsg = arrayJson.getJSONObject(i).getString(
								"price_msg");
					} 

					if (checkObjNotEmpty(arrayJson.getJSONObject(i), "price")) {
						cp.price = arrayJson.getJSONObject(i).getInt("price");
					} 

					// Any exception while reading an element jumps to the catch below, so the list
					// keeps only the coupons finished before it and the failing one is not added.
					coupons.add(cp);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * One coupon; its public fields are filled by parsingData, the full constructor, fillFrom or a
	 * Parcel.
	 */
	public static class Coupon implements Parcelable{
		public int cpId;
		public String startDate;
		public String endDate;
		public String title;
		public String marketingTitle;
		public String picUrl;
		public int cpType;
		public int limitDays;
		public String name;
		public int receiveNum;
		public int leftNum;
		public String priceMsg;
		public int price;

		public Coupon() {

		}

		/**
		 * Argument order matches the read order in CREATOR, which in turn matches the write order
		 * in writeToParcel.
		 */
		public Coupon(int cpId, String startDate, String endDate, String title,
				String marketingTitle, String picUrl, int cpType,
				int limitDays, String name, int receiveNum, int leftNum,
				String priceMsg, int price) {
			super();
			this.cpId = cpId;
			this.startDate = startDate;
			this.endDate = endDate;
			this.title = title;
			this.marketingTitle = marketingTitle;
			this.picUrl = picUrl;
			this.cpType = cpType;
			this.limitDays = limitDays;
			this.name = name;
			this.receiveNum = receiveNum;
			this.leftNum = leftNum;
			this.priceMsg = priceMsg;
			this.price = price;
		}
		
		/** Function to format Date **/
		static public String formatDate(String rawDate){
			// Parses a timestamp in the form yyyy-MM-dd HH:mm:ss and returns only its date as
			// yyyy/MM/dd, dropping the time. When parsing fails for any reason the catch leaves
			// dateString at rawDate, so the caller gets the input back unchanged.
			String dateString = rawDate;
			
			try {
				 // Create a DateFormatter object for displaying date in specified format.
	            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	            
	            DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
	            
	           
	            //Parse date
	            Date date = formatter.parse(rawDate);
	            
	            //Format date
	            DateFormat formatedDate = df;
	            formatedDate.format(date);
	                        
	            //Assign to string
	            dateString = formatedDate.format(date).toString();
	            
			}catch(Exception e){
				
			}
            return dateString;
		}	
		public String getMarketingTitle(){
			return UtilityApi.getValidOrEmpty(marketingTitle);
		}
		public String getTitle(){
			return UtilityApi.getValidOrEmpty(title);
		}
		public int getLimitDays(){
			return this.limitDays;
		}
		
		public String getReceiveText(Context ctx){
			
			// Received and left counts are shown only when both are zero or more; a negative value
			// in either switches to the expiry text built from endDate through formatDate.
			if(this.receiveNum >= 0 && this.leftNum >= 0){
				return String.format(ctx.getString(ResourceIds2.receivedLeftFormat),this.receiveNum,this.leftNum );	
			}else {
				return String.format(ctx.getString(ResourceIds2.expiryDateFormat),formatDate(this.endDate));
			}
		}	

		public String getLimitText(Context ctx){
			
			int days = this.getLimitDays();
			
			// A negative limitDays switches to the expiry-date text; zero still uses the
			// limit-days format.
			if(days >= 0){
				return String.format(ctx.getString(ResourceIds2.limitDaysFormat),this.limitDays);	
			}else {
				return String.format(ctx.getString(ResourceIds2.expiryDateFormat),formatDate(this.endDate));
			}
		}	
		
		public String getDateRange(){
			String dateRange="";
			
			// Both dates must be non-null and non-empty, otherwise the range is the empty string.
			// Each side goes through formatDate, giving start ~ end in yyyy/MM/dd form when both
			// parse.
			if(startDate != null && endDate != null && !startDate.isEmpty() && !endDate.isEmpty()){
				dateRange = formatDate(this.startDate) + " ~ " + formatDate(this.endDate);
			}else {
				dateRange = "";
			}
			
			return dateRange;
		}
		public String getPriceMsg(){
			return UtilityApi.getValidOrEmpty(priceMsg);
		}	
		
		public String getPicUrl(){
			return UtilityApi.getValidOrEmpty(picUrl);
		}	
				
		/**
		 * Copies all thirteen fields one to one; the source names its id field cpid.
		 */
		public void fillFrom(app.coupon2.Coupon coupon){
			
			this.cpId = coupon.cpid;
			this.startDate = coupon.startDate;
			this.endDate = coupon.endDate;
			this.title = coupon.title;
			this.marketingTitle = coupon.marketingTitle;
			this.picUrl = coupon.picUrl;
			this.cpType = coupon.cpType;
			this.limitDays = coupon.limitDays;
			this.name = coupon.name;
			this.receiveNum = coupon.receiveNum;
			this.leftNum = coupon.leftNum;
			this.priceMsg = coupon.priceMsg;
			this.price = coupon.price;
		}
		
		
		@Override
		public int describeContents() {
			return 0;
		}

		public static final Parcelable.Creator<Coupon> CREATOR = new Creator<Coupon>(){

			@Override
			public Coupon createFromParcel(Parcel source) {
				
				return new Coupon(source.readInt(),
						source.readString(), 
						source.readString(),
						source.readString(),
						source.readString(),
						source.readString(),
						source.readInt(),
						source.readInt(),
						source.readString(),
						source.readInt(),
						source.readInt(),
						source.readString(),
						source.readInt());
			}
			@Override
			public Coupon[] newArray(int size) {
				return new Coupon[size];
			}
			
		};
		/**
		 * Write order is cpId, five strings, cpType, limitDays, name, receiveNum, leftNum,
		 * priceMsg, price. Any change here needs the same change in createFromParcel, because
		 * Parcel values are read back by position only.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.cpId);
			dest.writeString(this.startDate);
			dest.writeString(this.endDate);
			dest.writeString(this.title);
			dest.writeString(this.marketingTitle);
			dest.writeString(this.picUrl);
			dest.writeInt(this.cpType);
			dest.writeInt(this.limitDays);
			dest.writeString(this.name);
			dest.writeInt(this.receiveNum);
			dest.writeInt(this.leftNum);
			dest.writeString(this.priceMsg);
			dest.writeInt(this.price);
		}
	}



	@Override
	public String getRawData() {
		return rawData;
	}

}
