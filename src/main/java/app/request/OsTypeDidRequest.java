/*
 * Builds a request body from the inherited input_code plus an input_datas array holding one object
 * with OS_Type, always 1, and the did string given to the constructor.
 */
package app.request;

import app.json.request.BaseRequest;
import app.util.JsonWriter;

import org.json.JSONException;

public class OsTypeDidRequest extends BaseRequest {

    final private int type = 1;

    String did;

    @Override
    public String buildJson() {
        String jsonString = null;
        try{
            JsonWriter jw = new JsonWriter();
            jw.object();
            jw.key("input_code").value(this.inputCode);
            jw.key("input_datas").array();
            jw.object();
            jw.putInt("OS_Type", type);
            jw.putString("did", did);
            jw.endObject();
            jw.endArray();
            jw.endObject();
            jsonString = jw.toString();
        } catch(JSONException e){
            e.printStackTrace();
        }
        return jsonString;
    }

    public OsTypeDidRequest(String did){
        this.did = did;
    }
}
