package api.model;

import network.RequestSpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a push token: the encoded device payload that FcmManager builds and, when a token
 * replaces an earlier one, that token.
 */
public class TokenRequest extends RequestSpec {

    private final String payload;
    private String token;

    public TokenRequest(String payload) {
        this.payload = payload;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String getBody() {
        try {
            JSONObject body = new JSONObject();
            body.put("data", payload);
            if (token != null) body.put("token", token);
            return body.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
