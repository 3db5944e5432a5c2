/*
 * Carries a user's id, image URL, name, sex, email and birthday. Gson fills the fields from the
 * JSON keys named in SerializedName, and the object also moves through a Parcel. Every getter
 * except getEncodedId passes the stored value through AppUtils.getValidOrEmpty, and sex is mapped
 * to a text label and a numeric code.
 */
package com.tortafen.model;

import util.AppUtils;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import app.codec.HashUtil;

import com.google.gson.annotations.SerializedName;

@SuppressLint("ParcelCreator")
public class UserProfile implements Parcelable {

	@SerializedName("id")
	private String id;

	@SerializedName("imageurl")
	private String imageUrl;

	@SerializedName("name")
	private String name;

	@SerializedName("sex")
	private String sex;

	@SerializedName("email")
	private String email;

	@SerializedName("birthday")
	private String birthday;

	public UserProfile(String id, String imageUrl, String name, String sex,
			String email, String birthday) {
		super();
		this.id = id;
		this.imageUrl = imageUrl;
		this.name = name;
		this.sex = sex;
		this.email = email;
		this.birthday = birthday;
	}

	public String getBirthday() {
		return AppUtils.getValidOrEmpty(birthday);
	}

	public String getEmail() {

		return AppUtils.getValidOrEmpty(email);
	}

	public String getId() {

		return AppUtils.getValidOrEmpty(id);
	}

	public String getEncodedId() {

		// Hashes the raw id field, not the getValidOrEmpty form that getId returns.
		return HashUtil.encode(id);
	}

	@Override
	public int describeContents() {

		return 0;
	}

	public String getImageUrl() {

		return AppUtils.getValidOrEmpty(imageUrl);
	}

	public String getName() {
		return AppUtils.getValidOrEmpty(name);
	}

	public String getSexLabel() {

		String sex = AppUtils.getValidOrEmpty(this.sex);

		// Accepts the literal "男" or "male" as male; "女" or "female" gives female, and anything
		// else, including an empty value, falls to other. getSexCode applies the same tests and
		// returns 0, 1 and 2 instead.
		if (sex.equals("男") || sex.equals("male")) {
			return "male";
		}
		if (sex.equals("女") || sex.equals("female")) {
			return "female";
		}
		return "other";
	}

	public int getSexCode() {
		String sex = AppUtils.getValidOrEmpty(this.sex);

		if (sex.equals("男") || sex.equals("male")) {
			return 0;
		}
		if (sex.equals("女") || sex.equals("female")) {
			return 1;
		}
		return 2;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Write order matches the constructor's argument order, which createFromParcel relies on
		// by reading six strings in sequence.
		dest.writeString(this.id);
		dest.writeString(this.imageUrl);
		dest.writeString(this.name);
		dest.writeString(this.sex);
		dest.writeString(this.email);
		dest.writeString(this.birthday);
	}

	public static final Parcelable.Creator<UserProfile> CREATOR = new Creator<UserProfile>() {

		@Override
		public UserProfile createFromParcel(Parcel source) {
			return new UserProfile(source.readString(), source.readString(),
					source.readString(), source.readString(),
					source.readString(), source.readString());
		}

		@Override
		public UserProfile[] newArray(int size) {
			return new UserProfile[size];
		}
	};

}
