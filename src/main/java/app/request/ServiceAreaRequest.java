package app.request;

import app.json.request.BaseRequest;
import app.util.JsonWriter;

import org.json.JSONException;

/**
 * Asks for the parking state of one service area, named as the route names it.
 */
public class ServiceAreaRequest extends BaseRequest {

    String name;

    public ServiceAreaRequest(String name) {
        this.name = name;
    }

    @Override
    public String buildJson() {
        String jsonString = null;
        try {
            JsonWriter jw = new JsonWriter();
            jw.object();
            jw.key("input_code").value(this.inputCode);
            jw.key("input_datas").array();
            jw.object();
            jw.putString("name", name);
            jw.endObject();
            jw.endArray();
            jw.endObject();
            jsonString = jw.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }
}
