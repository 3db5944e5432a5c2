package app.response;

import com.tortafen.model.BaseResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer to GetServiceAreaParkingInfo: the area's name, its free parking count and its
 * distance. Fields are assigned only by parsingData (see BaseResult), so they have no initializers.
 */
public class ServiceAreaInfo extends BaseResult {

    private String name;
    private int count;
    private int distance;
    private boolean hasParkingInfo;

    public ServiceAreaInfo(String rawData) {
        super(rawData);
    }

    @Override
    public void parsingData(JSONArray jsonOutput) {
        if (jsonOutput == null || jsonOutput.length() == 0) return;
        JSONObject item = jsonOutput.optJSONObject(0);
        if (item == null) return;
        name = item.optString("name", "");
        hasParkingInfo = item.has("count");
        count = item.optInt("count", 0);
        distance = item.optInt("distance", 0);
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getDistance() {
        return distance;
    }

    public boolean getHasParkingInfo() {
        return hasParkingInfo;
    }
}
