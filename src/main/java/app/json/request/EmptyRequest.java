/*
 * Emits the envelope with the inherited inputCode and an empty input_datas array. This differs
 * from BareRequest, which writes one empty object.
 */
package app.json.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class EmptyRequest extends BaseRequest {
	@Override
	public String buildJson() {
		JSONStringer jsStr = null;
		try {		
			jsStr = new JSONStringer();
			jsStr.object();
			jsStr.key("input_code").value(inputCode);
			jsStr.key("input_datas");
			jsStr.array();
			jsStr.endArray();
			jsStr.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return jsStr.toString();
	}
}
