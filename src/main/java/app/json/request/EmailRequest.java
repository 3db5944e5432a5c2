/*
 * Wraps one email address in the standard envelope as the only object in input_datas. The
 * constructor does not set the inherited inputCode.
 */
package app.json.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class EmailRequest extends BaseRequest{

    String email;

    public EmailRequest(String email) {
        this.email = email;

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
            jsonStringer.key("email").value(email);
            jsonStringer.endObject();
            jsonStringer.endArray();
            jsonStringer.endObject();

        } catch (JSONException e) {
            // A JSONException is printed and turns into a null return.
            e.printStackTrace();
            return null;
        }
        return jsonStringer.toString();
    }
}
