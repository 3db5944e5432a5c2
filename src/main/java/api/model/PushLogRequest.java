package api.model;

import network.RequestSpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push receive or click log.
 */
public class PushLogRequest extends RequestSpec {

    private final String log;

    public PushLogRequest(String log) {
        this.log = log;
    }

    @Override
    public String getBody() {
        try {
            JSONObject body = new JSONObject();
            body.put("data", log);
            return body.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
