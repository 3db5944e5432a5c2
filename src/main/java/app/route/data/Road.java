/*
 * Holds a road as a name, a string id and a numeric road id, built from explicit values, a JSON
 * object or a Parcel. It implements Parcelable so it can be passed between Android components
 * through CREATOR and writeToParcel. RoadParser converts a JSON array into a list of roads for
 * RoadRouteData.
 */
package app.route.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Road implements Parcelable
{
	/**
	 * Rebuilds each Road through the Parcel constructor, which must read what writeToParcel wrote.
	 */
	public static final Parcelable.Creator<Road> CREATOR = new Parcelable.Creator<Road>() {
		@Override
		public Road createFromParcel(Parcel source) {
			return new Road(source);
		}

		@Override
		public Road[] newArray(int size) {
			return new Road[size];
		}
	};

	public static abstract class RoadParser
	{
		public static ArrayList parseRoads(JSONArray array)
		{
			ArrayList list = new ArrayList();
			// The array must not be null; unlike Node.NodeParser, a null array throws here.
			int size = array.length();
			for (int i = 0; i < size; i++)
			{
				try
				{
					JSONObject data = array.getJSONObject(i);
					Road dt = new Road(data);
					list.add(dt);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return list;
		}
	}

	String name;

	String id;

	int roadId;

	public Road(String name, String id, int roadId)
	{
		this.name = name;
		this.id = id;
		this.roadId = roadId;
	}

	public Road(JSONObject data)
	{
		try
		{
			// getString/getInt throw on a missing key, which stops parsing at that field. For
			// example, a missing "id" leaves id null and roadId 0, while name is set.
			name = data.getString("name");
			id = data.getString("id");
			roadId = data.getInt("road_Id");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads name, id, roadId in exactly the order writeToParcel writes them. Changing one order
	 * without the other mixes up the values.
	 */
	public Road(Parcel in) {
		name = in.readString();
		id = in.readString();
		roadId = in.readInt();
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public int getRoadId()
	{
		return roadId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(id);
		dest.writeInt(roadId);
	}
}
