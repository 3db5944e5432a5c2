/*
 * Parses a response whose first array element holds a "Road" array and a "Route" array into lists
 * of Road and Route. isRouteTypeByRoad looks up the route of a road and reports whether its type
 * is valid.
 */
package app.route.data;

import com.tortafen.model.BaseResult;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadRouteData extends BaseResult
{
	ArrayList roads, routes;

	public RoadRouteData(String url)
	{
		super(url);
	}

	public static boolean isRouteTypeByRoad(ArrayList routes, int roadId)
	{
		// False for a null list or when no route has the road id. Only the first matching route is
		// checked; later routes with the same road id are ignored.
		boolean routeType = false;
		if (routes == null)
			return routeType;

		for (Iterator iterator = routes.iterator(); iterator.hasNext();)
		{
			Route route = (Route) iterator.next();
			if (roadId == route.getRoadId())
			{
				routeType = route.hasValidType();
				break;
			}
		}
		return routeType;
	}

	public ArrayList getRoads()
	{
		return roads;
	}

	public ArrayList getRoutes()
	{
		return routes;
	}

	@Override
	public void parsingData(JSONArray jsonarray)
	{
		try
		{
			// A missing "Road" throws before either field is assigned, so both stay null. A
			// missing "Route" leaves roads set and routes null.
			JSONObject data = jsonarray.getJSONObject(0);
			roads = Road.RoadParser.parseRoads(data.getJSONArray("Road"));
			routes = Route.RouteParser.parseRoutes(data.getJSONArray("Route"));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
