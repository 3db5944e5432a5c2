/*
 * Parses a response whose first element holds a "roadinfo" array. Its first two entries become two
 * RouteNodes, and the getters expose their node lists. name keeps the URL given to the
 * constructor.
 */
package app.route.data;

import com.tortafen.model.BaseResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteDirections extends BaseResult {

    RouteNodes first, second;

    String name;

    public RouteDirections(String url) {
        super(url);
        this.name = url;
    }

    public ArrayList getFirstNodes() {
        // Null before parsingData has run, or when parsing failed before this side was set.
        if (first == null)
            return null;

        return first.getNodes();
    }

    public String getName() {
        return name;
    }

    public ArrayList getSecondNodes() {
        if (second == null)
            return null;

        return second.getNodes();
    }

    @Override
    public void parsingData(JSONArray jsonarray) {
        try {
            JSONObject data = jsonarray.getJSONObject(0);
            JSONArray roadInfoArray = data.getJSONArray("roadinfo");

            JSONObject firstData = roadInfoArray.getJSONObject(0);
            first = new RouteNodes(firstData);

            // With only one "roadinfo" entry, this throws after first is already set. In that case
            // getFirstNodes returns nodes while getSecondNodes returns null.
            JSONObject secondData = roadInfoArray.getJSONObject(1);
            second = new RouteNodes(secondData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
