/*
 * Reads a route id and a node list from a JSON object: a missing "route_id" gives "0", and a
 * missing "NodeList" gives an empty list.
 */
package app.route.data;

import java.util.ArrayList;

import org.json.JSONObject;

public class RouteNodes
{
	String routeId;

	ArrayList nodes;

	public RouteNodes(JSONObject data)
	{
		routeId = String.valueOf(data.optInt("route_id"));
		nodes = Node.NodeParser.parseNodes(data.optJSONArray("NodeList"));
	}

	public ArrayList getNodes()
	{
		return nodes;
	}
}
