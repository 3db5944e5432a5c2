/*
 * Sends only the input code, as {"input_code":…, "input_datas":[]}; inputCode is empty unless set,
 * and a JSON error returns null.
 */
package app.json.request;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * The inputDatas field is an empty array.
 */
public class EmptyRequest2 extends BaseRequest {

	@Override
	public String buildJson() {
		JSONStringer js = null;
		try {
			js = new JSONStringer();

			js.object();

			js.key("input_code").value(inputCode);
			js.key("input_datas").array().endArray();

			js.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
			js = null;
		}

		return js == null ? null : js.toString();
	}

}
