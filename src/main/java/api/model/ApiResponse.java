package api.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push service's answer: a status (1 is accepted) and a message. An empty or unreadable body
 * gives status 0.
 */
public class ApiResponse {

    private int status;
    private String message = "";

    public ApiResponse(String body) {
        if (body == null || body.isEmpty()) return;
        try {
            JSONObject json = new JSONObject(body);
            status = json.optInt("status", 0);
            message = json.optString("message", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
