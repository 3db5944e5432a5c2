/*
 * Builds route nodes from JSON objects; NodeParser.parseNodes turns an array into a list of Node,
 * and RouteNodes uses it. Each node reads its fields with opt* getters. It builds a RoadSection
 * only when an "OtherRoadInfo" object is present. reset clears part of a node's state for reuse.
 */
package app.route.data;

import util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Node
{
	public static abstract class NodeParser
	{
		/**
		 * A null array gives an empty list. Elements that are not objects are logged and skipped.
		 */
		public static ArrayList parseNodes(JSONArray array)
		{
			ArrayList list = new ArrayList();
			int size = array == null ? 0 : array.length();
			for (int i = 0; i < size; i++)
			{
				try
				{
					list.add(new Node(array.getJSONObject(i)));
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return list;
		}
	}

	int id;

	String name;

	int speed;

	int meter;

	float lat, lon;

	int cameraCount;

	String sectionId;

	String speedTime;

	RoadSection otherRoadInfo;

	public Node(JSONObject data)
	{
		// The opt* getters return defaults (0, empty string) for missing keys. Any exception
		// thrown here is logged and leaves the fields after it at their Java defaults.
		try
		{
			id = data.optInt("node_Id");
			name = data.optString("node_Name");
			speed = data.optInt("NodeSpeed");
			meter = data.optInt("meter");
			// An absent "Lat" or "Lon" is read as the string "0.0" rather than an empty string.
			lat = AppUtils.parseFloatOrZero(data.optString("Lat", "0.0"));
			lon = AppUtils.parseFloatOrZero(data.optString("Lon", "0.0"));
			cameraCount = data.optInt("Camera_Count");
			sectionId = data.optString("SectionID");
			speedTime = data.optString("SpeedTime");
			JSONObject optJSONObject = data.optJSONObject("OtherRoadInfo");
			// otherRoadInfo stays null when the key is missing or not an object, so callers of
			// getOtherRoadInfo must check for null.
			if (optJSONObject != null)
			{
				otherRoadInfo = new RoadSection(optJSONObject);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets speed to -1, which a parsed node never gets from a missing key (optInt gives 0). Name,
	 * coordinates, section id and speed time are left unchanged.
	 */
	public void reset() {
		id = 0;
		speed = -1;
		cameraCount = 0;
		otherRoadInfo = null;
	}

	public int getCameraCount()
	{
		return cameraCount;
	}

	public RoadSection getOtherRoadInfo()
	{
		return otherRoadInfo;
	}

	public float getLat()
	{
		return lat;
	}

	public float getLon()
	{
		return lon;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public int getSpeed()
	{
		return speed;
	}

	public String getSectionId()
	{
		return sectionId;
	}
}
