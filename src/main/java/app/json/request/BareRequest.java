/*
 * Builds a request body of the form {"input_code": code, "input_datas": [{}]}, whose one data
 * entry is an empty object. The constructor stores the given code in the inherited inputCode
 * field.
 */
package app.json.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class BareRequest extends BaseRequest {

    public BareRequest(String s) {
        inputCode = s;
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
            jsonStringer.endObject();
            jsonStringer.endArray();
            jsonStringer.endObject();

        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and null is returned, so a caller can
            // get a null body instead of a string.
            e.printStackTrace();
            return null;
        }
        return jsonStringer.toString();
    }
}
