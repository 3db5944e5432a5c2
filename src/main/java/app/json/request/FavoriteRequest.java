/*
 * Builds a favorites request whose input_datas holds one Fav_Json object when mode is 0 and stays
 * empty for any other mode.
 */
package app.json.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class FavoriteRequest extends BaseRequest {
    int mode;
    /**
     * Only element 0 is read. When mode is 0, the array must be non-null and non-empty, or
     * writeFavJson throws an unchecked exception that nothing here catches.
     */
    String[] favJson;

    public FavoriteRequest(String strInputCode, int inputMode, String[] favContent){
        inputCode = strInputCode;
        mode = inputMode;
        favJson = favContent;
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

            if (mode == 0) {
                writeFavJson(jsonStringer);
            }

            jsonStringer.endArray();
            jsonStringer.endObject();

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonStringer.toString();
    }

    /**
     * Appends one object to the array the caller left open. A JSONException raised here is printed
     * and swallowed, not passed back to buildJson.
     */
    public void writeFavJson(JSONStringer jsonStringer) {
        try {
            jsonStringer.object();
            jsonStringer.key("Fav_Json").value(favJson[0]);
            jsonStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
