/*
 * Serializes an NFC check as one object of NFC_ID, Checksum and HardwareKey inside input_datas.
 * Unlike several other request classes here, its constructor also sets the inherited inputCode.
 */
package app.json.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class NfcRequest extends BaseRequest {
    String nfcId;
    String checksum;
    String hardwareKey;

    public NfcRequest(String s, String id, String cs, String hk) {
        inputCode = s;
        nfcId = id;
        checksum = cs;
        hardwareKey = hk;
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
            jsonStringer.key("NFC_ID").value(nfcId);
            jsonStringer.key("Checksum").value(checksum);
            jsonStringer.key("HardwareKey").value(hardwareKey);
            jsonStringer.endObject();
            jsonStringer.endArray();
            jsonStringer.endObject();

        } catch (JSONException e) {
            // A JSONException makes buildJson return null instead of a partial body.
            e.printStackTrace();
            return null;
        }
        return jsonStringer.toString();
    }
}
