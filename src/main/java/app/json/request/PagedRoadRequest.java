/*
 * Adds paging to the single-road request: the same uk and roadId entry as RoadRequest plus
 * page_index and page_rows. A JSON error returns null.
 */
package app.json.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class PagedRoadRequest extends RoadRequest {

	int pageIndex;
	int pageRows;

	public PagedRoadRequest(String inputCode, String uniqueKey, int roadId, int pageIndex, int pageRows) {
		super(inputCode, uniqueKey, roadId);
		this.pageIndex = pageIndex;
		this.pageRows = pageRows;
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
			// Paging values go out as JSON strings, so pageIndex 2 becomes "2", while roadId stays
			// a number.
			js.key("page_index").value(String.valueOf(pageIndex));
			js.key("page_rows").value(String.valueOf(pageRows));
			js.endObject();

			js.endArray();

			js.endObject();

			requestJson = js.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return requestJson;
	}

}
