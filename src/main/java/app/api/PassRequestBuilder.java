package app.api;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Bodies of the GetPass login: one input data object with the login type (1 token, 2 account,
 * 3 device id), the device id and the type's own credentials. The input code is empty, since the
 * login is what gives one.
 */
abstract class PassRequestBuilder {

    static String buildDeviceBody(String account, String deviceId, int type) {
        return build(type, deviceId, account, null, null, null);
    }

    static String buildTokenBody(String token, String deviceId, int type, String clientKey) {
        return build(type, deviceId, null, null, token, clientKey);
    }

    static String buildAccountBody(String account, String encodedPassword, String deviceId, int type) {
        return build(type, deviceId, account, encodedPassword, null, null);
    }

    private static String build(int type, String deviceId, String account, String password,
                                String token, String clientKey) {
        try {
            JSONStringer js = new JSONStringer();
            js.object();
            js.key("input_code").value("");
            js.key("input_datas").array();
            js.object();
            js.key("type").value(type);
            js.key("did").value(deviceId);
            if (account != null) js.key("account").value(account);
            if (password != null) js.key("password").value(password);
            if (token != null) js.key("token").value(token);
            if (clientKey != null) js.key("client_key").value(clientKey);
            js.endObject();
            js.endArray();
            js.endObject();
            return js.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
