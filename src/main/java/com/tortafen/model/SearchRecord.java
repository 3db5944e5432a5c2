/*
 * Plain record with public fields; the constructor sets their starting values.
 */
package com.tortafen.model;

import android.text.format.Time;

public class SearchRecord {
	public String title;
	public String address;
	
	public String category;
	public String region;		
	public String code;
	public double latitude;
	public double longitude;	
	public String imageUrl;
	public String phone;
	
	public int pageIndex;
	public int retryCount;
	
	public long 	createdTime;
	public int 		syncState;
	public String	note;
	public int		count;
	public String 	extra;
	public int		priority;
	public long 	startTime;
	public long 	endTime;
	public int 		flags;
	public String 	tagsJson;
	
	public int sortOrder;
	public int status;
	
	public SearchRecord() { 
		status = -1;
		pageIndex = 0;
		retryCount = 0;
		latitude = 0;
		longitude = 0;
		
		// createdTime is the current wall-clock time in milliseconds; toMillis(true) ignores the
		// daylight-saving flag when converting.
		Time now = new Time();
		now.setToNow();
		createdTime = now.toMillis(true);
		
		syncState = 0;
		note = "";
		count = 0;
		priority = -1;		// default
		extra = "";
		startTime = 0;
		endTime = 0;
		flags = 0;
		// Starts as the text of an empty JSON array rather than null or an empty string.
		tagsJson = "[]";
	}
}
