/*
 * Builds a request body from the inherited input_code and a one-object input_datas array whose
 * RoadID is the constructor's int as text, so 7 becomes "7".
 */
package app.request;

import app.json.request.BaseRequest;
import app.util.JsonWriter;

import org.json.JSONException;

public class RoadIdRequest extends BaseRequest {


    String roadId;

    @Override
    public String buildJson() {

        String jsonString = null;
        try {
            JsonWriter jw = new JsonWriter();
            jw.object();
            jw.key("input_code").value(this.inputCode);
            jw.key("input_datas").array();

            jw.object();
            jw.putString("RoadID", roadId);
            jw.endObject();
            jw.endArray();
            jw.endObject();
            jsonString = jw.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    public RoadIdRequest(int roadId) {

        this.roadId = String.valueOf(roadId);

    }
}
