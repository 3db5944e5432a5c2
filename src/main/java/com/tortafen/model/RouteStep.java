/*
 * A route item for the guidance engine that adds speed statistics on top of ROUTE_ITEM. Callers
 * feed segment lengths and average speeds through addDistance, and isReliable checks what share of
 * the length had a known speed. getTmcAvgSpeedIfAvailable and getAvgSpeed return -1 until that
 * share reaches 70 percent. fillRoadName picks the next road name from the guidance options or
 * string resources, and clone gives a shallow copy.
 */
package com.tortafen.model;

import android.content.Context;

import java.util.ArrayList;

import app.settings.RouteGuide;
import app.res2.ResourceIds2;
import traffic.RouteLink;
import traffic.RoutePoint;
import traffic.RouteSection;
import kr.co.citus.engine.struct.RG_GUIDE_INFO;
import kr.co.citus.engine.struct.ROUTE_ITEM;

public class RouteStep extends ROUTE_ITEM implements Cloneable {
	private RouteSection routeSection;

	private ArrayList routeNodes;

	private RouteLink routeLink;

	private RoutePoint routePoint;

	private String label = "";

	// index of a single entire route array
	private int turnIndex = -1;

	/**
	 * Distances are in meters, and -1 means nothing has been added since creation or reset;
	 * addDistance turns -1 into 0 before adding.
	 */
	private double traveledDistance = -1;

	private double totalDistance = -1;

	/**
	 * Stays -1 until setSpeed stores a sample count.
	 */
	private int speedSamples = -1;

	private double speed = -1;

	// accumulated travel time (hours) of the segments with a known speed
	private double timeFactor = 0.00;

	private int rawStartIdx = 0;

	private int rawEndIdx = 0;

	public static RouteStep ofPoint(RoutePoint routePoint) {
		RouteStep step = new RouteStep();
		step.setPoint(routePoint);
		return step;
	}

	/**
	 * Example: 1000 m with a known speed out of 2000 m in total gives 0.5, which is below 0.7 and
	 * so not reliable.
	 */
	public boolean isReliable() {
		float rate = (float) (traveledDistance / totalDistance);

		boolean isEnough = rate >= 0.7F;

		return isEnough;
	}

	/**
	 * Restores the unset markers for both distances and zeroes the time sum; speed and
	 * speedSamples keep their values.
	 */
	public void reset() {
		totalDistance = -1;
		traveledDistance = -1;
		timeFactor = 0.00;
	}

	public void setRouteNodes(ArrayList nodes) {
		this.routeNodes = nodes;
	}

	public void setPoint(RoutePoint point) {
		this.routePoint = point;
	}

	public void setDistFromStart(int distFromStart) {
		this.dist_from_start = distFromStart;
	}

	public void setTurnIndex(int turnIndex) {
		this.turnIndex = turnIndex;
	}

	public void setSpeed(double speed, int sampleCount) {
		this.speed = speed;
		this.speedSamples = sampleCount;
	}

	public void setPartIdx(int targetIndex) {
		this.part_idx = targetIndex;
	}

	public void setRawIdx(int startIdx, int endIdx) {
		rawStartIdx = startIdx;
		rawEndIdx = endIdx;
	}

	public void setRoadId(int roadId) {
		this.road_id = roadId;
	}

	public void setNextRoadName(String name) {
		this.next_road_name = name;
	}

	/**
	 * Only turn types 8 and 7 get special names. Type 8 uses the previous destination name from
	 * the primary options, then the secondary options, then a default resource string; type 7 does
	 * the same with the destination. Any name still null or empty, for any turn type, becomes the
	 * default road name. The chosen name is written into guiInfo.rname as well as next_road_name.
	 */
	public void fillRoadName(Context context, int turnType,
			RG_GUIDE_INFO guiInfo) {
		String defaultRName = null;
		if (turnType == 8) {
			if (RouteGuide.getPrimaryOptions().getPreviousDestination() != null) {
				defaultRName = RouteGuide.getPrimaryOptions().getPreviousDestination().name;
			} else if (RouteGuide.getSecondaryOptions().getPreviousDestination() != null) {
				defaultRName = RouteGuide.getSecondaryOptions()
						.getPreviousDestination().name;
			} else {
				defaultRName = context
						.getString(ResourceIds2.defaultPassRoadName);
			}

			guiInfo.rname = defaultRName;
		}

		if (turnType == 7) {

			if (RouteGuide.getPrimaryOptions().getDestination() != null) {
				defaultRName = RouteGuide.getPrimaryOptions().getDestination().name;
			} else if (RouteGuide.getSecondaryOptions().getDestination() != null) {
				defaultRName = RouteGuide.getSecondaryOptions().getDestination().name;
			} else {
				defaultRName = context
						.getString(ResourceIds2.defaultUturnRoadName);
			}

			guiInfo.rname = defaultRName;
		}

		if (guiInfo.rname == null || guiInfo.rname.length() == 0) {
			guiInfo.rname = context
					.getString(ResourceIds2.defaultRoadName);
		}

		this.next_road_name = guiInfo.rname;
	}

	public void setTargetPart(int idx) {
		targetPart = idx;
	}

	public void addDistance(int avgSpeedKPH, double distance) {

		if (totalDistance == -1) {
			totalDistance = 0;
		}

		if (traveledDistance == -1) {
			traveledDistance = 0;
		}

		totalDistance += distance;

		// Segments with an unknown speed (-1) add to totalDistance only, which lowers the share
		// that isReliable checks.
		if (avgSpeedKPH != -1 && distance != -1) {
			traveledDistance += distance;

			// hours to pass this route item.
			float time = (float) (distance / 1000 / (float) avgSpeedKPH);

			// Example: 500 m at 50 km/h adds 500 / 1000 / 50 = 0.01 h, and a further 500 m at 100
			// km/h adds 0.005 h, for 0.015 h in all.
			timeFactor += time;
		}
	}

	public void setImageId(int imageId) {
		this.image_id = imageId;
	}

	public void setXpos(int xpos) {
		this.xpos = xpos;
	}

	public void setYpos(int ypos) {
		this.ypos = ypos;
	}

	@Override
	public RouteStep clone() throws CloneNotSupportedException {
		// Object.clone copies field by field, so the clone shares routeNodes and the other
		// referenced objects with this step.
		return (RouteStep) super.clone();
	}

	public RouteSection getRouteSection() {
		return routeSection;
	}

	public ArrayList getRouteNodes() {
		return routeNodes;
	}

	public RouteLink getRouteLink() {
		return routeLink;
	}

	public RoutePoint getRoutePoint() {
		return routePoint;
	}

	public int getDistFromStart() {
		return dist_from_start;
	}

	public int getTurnIndex() {
		return turnIndex;
	}

	public double getSpeed() {
		return speed;
	}

	public int getPartIdx() {
		return part_idx;
	}

	public int getRawEndIdx() {
		return rawEndIdx;
	}

	public int getRawStartIdx() {
		return rawStartIdx;
	}

	public int getRoadId() {
		return road_id;
	}

	public CharSequence getNextRoadName() {
		return next_road_name;
	}

	public float getAvgSpeed() {

		if (!isReliable()) {
			return -1;
		}

		// Divides totalDistance in meters by the truncated km/h value below; with 1000 m and 66
		// km/h this gives about 15.15.
		float avgSpeed = (float) totalDistance / getTmcAvgSpeedIfAvailable();
		return avgSpeed;
	}

	public double getTimeFactor() {
		return timeFactor;
	}

	// v(km/h) = (distance(m) / 1000) / time(hr)
	// time(hr) = (distance(m) / 1000) / v(km/h)
	public int getTmcAvgSpeedIfAvailable() {

		if (!isReliable()) {
			return -1;
		}

		// Kilometers with a known speed divided by the summed hours, truncated to int. Example:
		// 1000 m over 0.015 h gives 66.67, returned as 66.
		return (int) (float) (traveledDistance / 1000 / timeFactor);
	}

	public int getSpeedSamples() {
		return speedSamples;
	}

	public double getTotalDistance() {

		return totalDistance;
	}

	@Override
	public String toString() {
		String strFormat = "RouteItem:" + getNextRoadName() + ",rawIdx:"
				+ "[" + rawStartIdx + "-" + rawEndIdx + "],id:" + getRoadId()
				+ ",targetIdx:" + getPartIdx() + ",distance:"
				+ getDistFromStart() + ",speed:" + getTmcAvgSpeedIfAvailable();
		return strFormat;
	}

	public double getTraveledDistance() {
		return traveledDistance;
	}

	public int getImageId() {
		return image_id;
	}

	public int getXpos() {
		return xpos;
	}

	public int getYpos() {
		return ypos;
	}

	public boolean hasRouteData() {
		return routeSection != null || routeLink != null
				|| routePoint != null || routeNodes != null;
	}

	private int targetPart;

	/**
	 * targetPart starts at 0, so a step whose part_idx is 0 counts as the target until
	 * setTargetPart sets another index.
	 */
	public boolean isTargetPart() {
		return targetPart == part_idx;
	}

}
