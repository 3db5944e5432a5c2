/*
 * Produces the same body as UkCodeRequest: the uniqueKey values of the RoadItems in ukCodes are
 * joined with commas and sent as the only ukcode object in input_datas, under the given inputCode.
 */
package app.json.request;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONStringer;

public class UkCodeSubmitRequest extends BaseRequest {

    ArrayList ukCodes;

    public UkCodeSubmitRequest(String s, ArrayList uks) {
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

            // ukCodes must not be null; iteration starts without a check.
            Iterator it = ukCodes.iterator();
            String ukString = "";
            while (it.hasNext()) {
                // Each element must be a RoadListRequest.RoadItem. Any other type throws
                // ClassCastException, which is not caught here.
                RoadListRequest.RoadItem ri = (RoadListRequest.RoadItem) it.next();
                // A comma follows every key, e.g. keys 12 and 34 build "12,34," before trimming.
                ukString += ri.uniqueKey+",";
            }

            // drop the trailing comma
            ukString = new StringBuffer(ukString).reverse().toString();
            // After the reverse, the unwanted comma is the first one, so replaceFirst drops only
            // it: ",43,21" becomes "43,21", which reverses back to "12,34". With no items the
            // string stays empty.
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
