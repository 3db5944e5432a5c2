/*
 * A named map location in the engine's integer coordinates, with an optional road id. Constructors
 * take raw map coordinates, an NDB_RESULT search record, or WGS84 values converted by
 * CitusApi.convertWgs84LonLatToMap, and getLonLat converts back with PROJ_MaptoWGS84. Parcels
 * carry name, x, y and roadId in that order, and the Parcel constructor reads them back the same
 * way.
 */
package com.tortafen.model;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import app.settings.SearchFacade;

import com.tortafen.navi.jni.CitusApi;

import kr.co.citus.engine.struct.NDB_RESULT;

public class TargetPoint implements Parcelable{

	int x;
	int y;
	int roadId;
	String name;
	
	public TargetPoint(int x, int y, int roadId, String name){
		this.x = x;
		this.y = y; 
		this.roadId = roadId;
		this.name = name;
	}
	
	public TargetPoint(NDB_RESULT res){
		
		// A null result returns at once, leaving x and y at 0 so isValid reports false, with name
		// null.
		if(res == null){
			return;
		}
		this.name = SearchFacade.buildDetail(res).title;
		this.x = res.x;
		this.y = res.y;
		this.roadId = res.roadid_and_se;
	}
	
	public TargetPoint(float x, float y, String name){
		
		// Passes y first and then x, the same order the GeoPoint constructors use with geoPoint.y
		// and geoPoint.x. roadId is not set here and stays 0.
		Point coordinateXY = CitusApi.convertWgs84LonLatToMap(y, x);
		this.x = coordinateXY.x;
		this.y = coordinateXY.y;
		this.name = name;
	}
		
	public  TargetPoint(GeoPoint geoPoint ,String name){
		Point coordinateXY = CitusApi.convertWgs84LonLatToMap(geoPoint.y, geoPoint.x);
		this.x = coordinateXY.x;
		this.y = coordinateXY.y;
		this.name = name;
	}
	public TargetPoint(GeoPoint geoPoint , String name , int roadId){		
		Point coordinateXY = CitusApi.convertWgs84LonLatToMap(geoPoint.y, geoPoint.x);
		this.x = coordinateXY.x;
		this.y = coordinateXY.y;
		this.name = name;
		this.roadId = roadId;
	}	
	public TargetPoint(Parcel in){
		
		this.name = in.readString();
		this.x = in.readInt();
		this.y = in.readInt();
		this.roadId = in.readInt();
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public int getRoadId() {
		return roadId;
	}
	
	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Either coordinate at zero makes the point invalid; for example, x 0 with y 5000 still fails.
	 */
	public boolean isValid(){
		return this.x != 0 && this.y != 0;
	}
	public void setX(int x) {
		this.x = x;
	}
	
	public void setY(int y) {
		this.y = y;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public GeoPoint getLonLat(){
		GeoPoint coordinate = CitusApi.PROJ_MaptoWGS84(x, y);
		return coordinate;
	}
	
	@Override
	public String toString() {
		// Converts the map coordinates back to WGS84 on every call.
		String latLon = getLonLat().formatCoordinate();
		return "TargetPoint@name:" + name + ",latLon:" + latLon;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeInt(this.x);
		dest.writeInt(this.y);
		dest.writeInt(this.roadId);
	}
	
    public static final Parcelable.Creator<TargetPoint> CREATOR
    = new Parcelable.Creator<TargetPoint>() {
        @Override
        public TargetPoint createFromParcel(Parcel in) {
            return new TargetPoint(in);
        }

        @Override
        public TargetPoint[] newArray(int size) {
            return new TargetPoint[size];
        }
    };

}
