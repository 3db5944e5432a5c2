/*
 * Wraps a type and source id in the input_code/input_datas envelope. The constructor leaves
 * inputCode empty unless it is set. Unlike the sibling requests, buildJson returns the stringer's
 * text rather than null on a JSON error.
 */
package app.json.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class SourceRequest extends BaseRequest {

	String type;
	String sourceId;

	public SourceRequest(String type, String sourceId) {

		this.type = type;
		this.sourceId = sourceId;

	}

	@Override
	public String buildJson() {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("input_code").value(inputCode);
			js.key("input_datas").array();
			js.object();
			js.key("type").value(type);
			js.key("sourceId").value(sourceId);
			js.endObject();
			js.endArray();
			js.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return js.toString();
	}

}
