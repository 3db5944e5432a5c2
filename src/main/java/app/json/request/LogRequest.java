/*
 * Builds an operation-log request. The constructor stamps the creation time, and buildJson wraps
 * one object of op, the parsed arg and logtime inside input_datas.
 */
package app.json.request;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LogRequest extends BaseRequest {
    String op;
    String arg;
    long logTime;

    public LogRequest(String op, String arg) {
        this.op = op;
        this.arg = arg;
        // Integer division truncates milliseconds to whole seconds, e.g. 12345 ms becomes 12.
        this.logTime = System.currentTimeMillis() / 1000;
    }

    @Override
    public String buildJson() {
        try {
            JSONStringer jSONStringer = new JSONStringer();
            jSONStringer.object();
            jSONStringer.key("input_code").value(this.inputCode);
            jSONStringer.key("input_datas");
            jSONStringer.array();
            writeLog(jSONStringer);
            jSONStringer.endArray();
            jSONStringer.endObject();
            return jSONStringer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void writeLog(JSONStringer jSONStringer) {
        try {
            // arg must be JSON object text. It is parsed before anything is written, so a parse
            // failure only prints the trace and buildJson still returns a body with input_datas:
            // [].
            JSONObject jSONObject = new JSONObject(this.arg);
            jSONStringer.object();
            jSONStringer.key("op").value(this.op);
            jSONStringer.key("arg").value(jSONObject);
            jSONStringer.key("logtime").value(this.logTime);
            jSONStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
