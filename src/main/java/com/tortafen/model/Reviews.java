/*
 * Parses a review page: the first object of a result array gives a max count and a reviews_datas
 * array, and each element of that array becomes a Review. Review is Parcelable, so single reviews
 * can be handed between Android components. Its Parcel constructor reads the nine strings in the
 * same order that writeToParcel writes them.
 */
package com.tortafen.model;

import util.AppUtils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reviews extends BaseResult {

	int maxCount;
	ArrayList reviewList;

	public Reviews(String rawData) {
		super(rawData);
	}

	public Reviews(JSONObject objJson) {
		super(objJson);
	}

	public int getMaxCount() {
		return this.maxCount;
	}

	public ArrayList getReviewList() {
		return this.reviewList;
	}

	@Override
	public void parsingData(JSONArray arrayJson) {
		try {
			JSONObject reservedObj = arrayJson.getJSONObject(0);
			// A missing max or reviews_datas key throws before the list is created, so reviewList
			// stays null; a failure inside the loop keeps the reviews already added.
			this.maxCount = reservedObj.getInt("max");
			JSONArray reviewsDatas = reservedObj.getJSONArray("reviews_datas");

			this.reviewList = new ArrayList();
			for (int i = 0; i < reviewsDatas.length(); i++) {
				JSONObject reviewItem = reviewsDatas.getJSONObject(i);
				this.reviewList.add(new Review(reviewItem));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static class Review implements Parcelable {

		/**
		 * Keys are read in a fixed order and the first missing one ends the try, leaving that
		 * field and every later one null. For example, without rating3 the fields rating3,
		 * rating4, time, content and reviewsId all stay null.
		 */
		public Review(JSONObject reviewObj) {
			try {
				this.name = reviewObj.getString("name");
				this.photo = reviewObj.getString("photo");
				this.rating1 = reviewObj.getString("rating1");
				this.rating2 = reviewObj.getString("rating2");
				this.rating3 = reviewObj.getString("rating3");
				this.rating4 = reviewObj.getString("rating4");
				this.time = reviewObj.getString("time");
				this.content = reviewObj.getString("content");
				this.reviewsId = reviewObj.getString("reviews_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public Review(Parcel in) {
			this.name = in.readString();
			this.photo = in.readString();
			this.rating1 = in.readString();
			this.rating2 = in.readString();
			this.rating3 = in.readString();
			this.rating4 = in.readString();
			this.time = in.readString();
			this.content = in.readString();
			this.reviewsId = in.readString();
		}

		public String name;
		public String photo;
		public String rating1;
		public String rating2;
		public String rating3;
		public String rating4;
		public String time;
		public String content;
		public String reviewsId;

		public String getContent(){
			return this.content;
		}
		
		public String getName(){
			return this.name;
		}
	
		/**
		 * The rating comes from rating1 alone, converted through AppUtils.parseFloatOrZero.
		 */
		public float getRating(){
			return AppUtils.parseFloatOrZero(rating1);
		}
		
		public String getReviewsId(){
			return this.reviewsId;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		/* get review date */
		public String getTime() {
			return this.time;
		}
		

		public String getPhoto() {
			return this.photo;
		}

		@Override
		public String toString() {
			return "Name:" + this.name + ",Content:" + this.content + ",Time:"
					+ this.time;
		}

		/**
		 * The order must match the Parcel constructor above, since values are matched by position.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(this.name);
			dest.writeString(this.photo);
			dest.writeString(this.rating1);
			dest.writeString(this.rating2);
			dest.writeString(this.rating3);
			dest.writeString(this.rating4);
			dest.writeString(this.time);
			dest.writeString(this.content);
			dest.writeString(this.reviewsId);
		}

		public static final Parcelable.Creator<Review> CREATOR = new Creator<Review>() {

			@Override
			public Review createFromParcel(Parcel source) {
				return new Review(source);
			}

			@Override
			public Review[] newArray(int size) {
				return new Review[size];
			}
		};
	}
}
