/*
 * Serializes a cpid with a location as one {"cpid", "lat", "lon"} object in input_datas. The
 * constructor does not set the inherited inputCode.
 */
package app.json.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class CpLocationRequest extends BaseRequest {

    public CpLocationRequest(String cpid, String lat, String lon) {
        this.cpid = cpid;
        this.lat = lat;
        this.lon = lon;
    }

    String cpid;
    String lat;
    String lon;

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
            jsonStringer.key("cpid").value(cpid);
            // lat and lon are written as the caller's strings, not as numbers. Nothing here parses
            // them or checks their range.
            jsonStringer.key("lat").value(lat);
            jsonStringer.key("lon").value(lon);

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
