/*
 * Collects the uniqueKey of every RoadItem in ukCodes into one comma-separated string and sends it
 * as the only ukcode object in input_datas.
 */
package app.json.request;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONStringer;

public class UkCodeRequest extends BaseRequest {

    ArrayList ukCodes;

    public UkCodeRequest(String s, ArrayList uks) {
        inputCode = s;
        ukCodes = uks;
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

            // ukCodes must not be null; it is iterated without a check.
            Iterator it = ukCodes.iterator();
            String ukString = "";
            while (it.hasNext()) {
                // Every element must be a RoadListRequest.RoadItem. Anything else throws
                // ClassCastException, which is not caught here.
                RoadListRequest.RoadItem ri = (RoadListRequest.RoadItem) it.next();
                // Each key is followed by a comma, e.g. keys 12 and 34 give "12,34," before
                // trimming.
                ukString += ri.uniqueKey+",";
            }

            // drop the trailing comma
            ukString = new StringBuffer(ukString).reverse().toString();
            // Reversing puts the trailing comma first, so replaceFirst removes exactly that one:
            // "12,34," becomes ",43,21", then "43,21", then "12,34" after the second reverse. An
            // empty list stays an empty string.
            ukString = ukString.replaceFirst(",","");
            ukString = new StringBuffer(ukString).reverse().toString();

            jsonStringer.object();
            jsonStringer.key("ukcode").value(ukString);
            jsonStringer.endObject();
            jsonStringer.endArray();
            jsonStringer.endObject();

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonStringer.toString();
    }
}
