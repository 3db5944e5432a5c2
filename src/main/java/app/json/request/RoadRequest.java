/*
 * Builds {"input_code":…, "input_datas":[{"uk":…, "roadId":…}]} and returns null on a JSON error.
 * The fields are package-visible so PagedRoadRequest can reuse them in its own layout.
 */
package app.json.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class RoadRequest extends BaseRequest {

	String uniqueKey;
	int roadId;

	public RoadRequest(String inputCode, String uniqueKey, int roadId) {
		this.inputCode = inputCode;
		this.uniqueKey = uniqueKey;
		this.roadId = roadId;
	}

	@Override
	public String buildJson() {

		String requestJson = null;

		try {
			JSONStringer js = new JSONStringer();
			js.object();

			js.key("input_code").value(inputCode);
			js.key("input_datas").array();
			js.object();
			js.key("uk").value(uniqueKey);
			js.key("roadId").value(roadId);
			js.endObject();

			js.endArray();
			js.endObject();

			requestJson = js.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return requestJson;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}
}
