/*
 * Holds one location entry: coordinates, altitude, bearing, a signed distance, a turn type, a
 * timestamp in seconds and a duration in seconds, plus an elapsed value and a state that only the
 * setters or a parcel fill. getSummary builds a localized line by choosing a straight or turn
 * format from the turn type and filling in formatDate and getDistanceText. The class is
 * Parcelable, so a record can be written to and rebuilt from an Android Parcel.
 */
package com.tortafen.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.res2.ResourceIds2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LocationRecord implements Parcelable {

	public static final Parcelable.Creator<LocationRecord> CREATOR = new Parcelable.Creator<LocationRecord>() {
		@Override
		public LocationRecord createFromParcel(Parcel source) {
			return new LocationRecord(source);
		}

		@Override
		public LocationRecord[] newArray(int size) {
			return new LocationRecord[size];

		}
	};

	double latitude;
	double longitude;
	double altitude;
	double bearing;
	double distance;
	
	int state;
	int turnType;
	long timestamp;
	long durationSeconds;
	long elapsed;

	public LocationRecord(double latitude,
			double longitude,
			double altitude,
			double bearing,
			double distance,
			int turnType,
			long timestamp,
			long durationSeconds) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.altitude = altitude;
			this.bearing = bearing;
			this.distance = distance;
			this.turnType = turnType;
			this.timestamp = timestamp;
			this.durationSeconds = durationSeconds;
	}

	public LocationRecord() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing either side without
	 * the other shifts every later value.
	 */
	public LocationRecord(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
		altitude = in.readDouble();
		bearing = in.readDouble();
		distance = in.readDouble();
		turnType = in.readInt();
		timestamp = in.readLong();
		durationSeconds = in.readLong();
		elapsed = in.readLong();
		state = in.readInt();
	}

	public long getElapsed() {
		return elapsed;
	}
	
	/**
	 * The sign of distance picks the format and only its absolute value is shown: -12.5 uses the
	 * negative format with "12.5", while 0 uses the zero text with no number.
	 */
	public String getDistanceText(Context context) {
		if (distance > 0)
			return context.getString(ResourceIds2.distancePositiveFormat, String.valueOf(Math.abs(distance)));
		else if (distance < 0)
			return context.getString(ResourceIds2.distanceNegativeFormat, String.valueOf(Math.abs(distance)));
		else 
			return context.getString(ResourceIds2.distanceZeroText);
	}

	/**
	 * Any nonzero state counts as active; the main constructor leaves state at 0.
	 */
	public boolean isActive() {
		return state != 0;
	}

	public double getAltitude() {
		return altitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getBearing() {
		return bearing;
	}
	
	public String getSummary(Context context) {
		if (isStraight()) {
			return context.getString(ResourceIds2.straightSummaryFormat,
					formatDate(false), getDistanceText(context) );
		}
		else {
			return context.getString(ResourceIds2.turnSummaryFormat,
					formatDate(false), getDistanceText(context));
		}
	}

	/**
	 * Example: timestamp 0 becomes (0 + 28800) * 1000 = 28,800,000 ms, which formats in GMT as
	 * "01/01", or "1970/01/01" with includeYear.
	 */
	public String formatDate(boolean includeYear) {
		// shift the timestamp by 8 hours (UTC+8) before formatting as GMT
		long millisTime = (timestamp + 60 *60 *8) * 1000;
		
		String dateFormat = includeYear ? "yyyy/MM/dd" : "MM/dd";
		SimpleDateFormat dateFormat2 = new SimpleDateFormat(dateFormat);
		TimeZone timeZoneUTC = TimeZone.getTimeZone("GMT");
		Date curTime = new Date(millisTime);
		dateFormat2.setTimeZone(timeZoneUTC);
		return dateFormat2.format(curTime);
	}

	public long getDurationMillis() {
		return durationSeconds * 1000;
	}

	/**
	 * Turn type 0 means straight; getSummary treats every other value as a turn.
	 */
	public boolean isStraight() {
		return turnType == 0;
	}
	
	public void setElapsed( long elapsed ){
		this.elapsed = elapsed;
	}
	
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeDouble(altitude);
		dest.writeDouble(bearing);
		dest.writeDouble(distance);

		dest.writeInt(turnType);
		dest.writeLong(timestamp);
		dest.writeLong(durationSeconds);
		dest.writeLong(elapsed);
		dest.writeInt(state);
	}
}
