/*
 * Sends many roads in one request: buildJson writes one {"uk", "roadId"} object per list element
 * in list order, and an empty list gives an empty input_datas array. A JSON error returns null.
 */
package app.json.request;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONStringer;

public class RoadListRequest extends BaseRequest {

	ArrayList roads;

	public RoadListRequest(String inputCode, ArrayList roads) {
		this.inputCode = inputCode;
		this.roads = roads;
	}

	@Override
	public String buildJson() {

		String requestJson = null;

		try {
			JSONStringer js = new JSONStringer();
			js.object();

			js.key("input_code").value(inputCode);
			js.key("input_datas").array();
			Iterator it = roads.iterator();
			while (it.hasNext()) {

				// The list is untyped, so an element that is not a RoadItem throws
				// ClassCastException, which the JSON catch does not handle.
				RoadItem item = (RoadItem) it.next();

				js.object();
				js.key("uk").value(item.uniqueKey);
				js.key("roadId").value(item.roadId);
				js.endObject();
			}

			js.endArray();
			js.endObject();
			requestJson = js.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return requestJson;
	}

	public static class RoadItem {
		public String uniqueKey;
		public int roadId;

		public RoadItem(String uniqueKey, int roadId) {
			this.uniqueKey = uniqueKey;
			this.roadId = roadId;
		}
	}

}
