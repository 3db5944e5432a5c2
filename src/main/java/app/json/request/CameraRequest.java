/*
 * Serializes a camera id as {"input_code": ..., "input_datas": [{"Camera_ID": id}]}. The
 * constructor sets only the camera id and leaves the inherited inputCode untouched, so buildJson
 * writes whatever inputCode already holds.
 */
package app.json.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class CameraRequest extends BaseRequest{

    String cameraId;

    public CameraRequest(String cid) {
        cameraId = cid;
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
            jsonStringer.key("Camera_ID").value(cameraId);
            jsonStringer.endObject();
            jsonStringer.endArray();
            jsonStringer.endObject();

        } catch (JSONException e) {
            // A JSONException gives a null return rather than a partly built string.
            e.printStackTrace();
            return null;
        }
        return jsonStringer.toString();
    }

    public String getCameraId() {
        return cameraId;
    }
}
