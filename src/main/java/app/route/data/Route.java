/*
 * Holds a route as a route id, a type string and a road id, built from a JSON object or a Parcel.
 * It implements Parcelable so it can be passed between Android components. RouteParser converts a
 * JSON array into a list of routes for RoadRouteData. hasValidType backs
 * RoadRouteData.isRouteTypeByRoad.
 */
package app.route.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Route implements Parcelable
{
	public static final Parcelable.Creator<Route> CREATOR = new Parcelable.Creator<Route>() {
		@Override
		public Route createFromParcel(Parcel source) {
			return new Route(source);
		}

		@Override
		public Route[] newArray(int size) {
			return new Route[size];
		}
	};
	public static abstract class RouteParser
	{
		public static ArrayList parseRoutes(JSONArray array)
		{
			ArrayList list = new ArrayList();
			int size = array.length();
			for (int i = 0; i < size; i++)
			{
				try
				{
					JSONObject data = array.getJSONObject(i);
					Route dt = new Route(data);
					list.add(dt);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return list;
		}
	}

	int routeId;

	String type;

	int roadId;

	public Route(JSONObject data)
	{
		try
		{
			// getInt/getString throw on a missing key, so a failure leaves the fields after it at
			// null or 0.
			routeId = data.getInt("route_Id");
			type = data.getString("type");
			roadId = data.getInt("road_Id");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Field order here must match writeToParcel: routeId, type, roadId.
	 */
	public Route(Parcel in) {
		routeId = in.readInt();
		type = in.readString();
		roadId = in.readInt();
	}

	public int getRoadId() {
		return roadId;
	}

	/**
	 * True only for exactly "S" or "N"; null, "" and lowercase "s" all give false.
	 */
	public boolean hasValidType() {
		return type != null && !type.isEmpty() && (
				type.equals("S") || type.equals("N")
		);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(routeId);
		dest.writeString(type);
		dest.writeInt(roadId);
	}
}
