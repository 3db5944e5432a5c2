/*
 * Sends an update-time string, with optional integer coordinates, as one object in input_datas.
 * The constructor does not set the inherited inputCode.
 */
package app.json.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class UpdateTimeRequest extends BaseRequest{
    String updateTime;
    int lat;
    int lon;

    public UpdateTimeRequest(String updateTime, int lat, int lon) {

        this.updateTime = updateTime;
        this.lat = lat;
        this.lon = lon;
    }

    @Override
    public String buildJson() {
        JSONStringer jsonStringer = null;

        try {
            jsonStringer = new JSONStringer();
            jsonStringer.object();
            jsonStringer.key("input_code").value(inputCode);
            jsonStringer.key("input_datas");
            jsonStringer.array();
            jsonStringer.object();
            jsonStringer.key("updatetime").value(updateTime);
            // Coordinates are written only when both are non-zero, so 0 acts as "no position": lat
            // 0 with lon 121 omits both keys.
            if(lat!=0 && lon!=0){
                jsonStringer.key("lat").value(lat);
                jsonStringer.key("lon").value(lon);
            }
            jsonStringer.endObject();
            jsonStringer.endArray();
            jsonStringer.endObject();

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonStringer.toString();
    }
}
