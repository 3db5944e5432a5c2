/*
 * Builds a request body from the inherited input_code plus an input_datas array holding one object
 * whose NodeID is the id as text; the constructor turns 42 into "42".
 */
package app.request;

import app.json.request.BaseRequest;
import app.util.JsonWriter;

import org.json.JSONException;

public class NodeIdRequest extends BaseRequest {


    String nodeId;

    @Override
    public String buildJson() {

        String jsonString = null;
        try {
            JsonWriter jw = new JsonWriter();
            jw.object();
            jw.key("input_code").value(this.inputCode);
            jw.key("input_datas").array();
            jw.object();
            jw.putString("NodeID", nodeId);

            jw.endObject();
            jw.endArray();
            jw.endObject();
            jsonString = jw.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    public NodeIdRequest(int nodeId) {

        this.nodeId = String.valueOf(nodeId);

    }
}
