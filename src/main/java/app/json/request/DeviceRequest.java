/*
 * Builds {"input_code":…, "input_datas":[{"str_Array":…, "did":…}]} from the two constructor
 * values. The constructor leaves inputCode at its empty default unless setInputCode is called, and
 * a JSON error yields null.
 */
package app.json.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class DeviceRequest extends BaseRequest {

	String strArray;
	String deviceId;

	public DeviceRequest(String strArray, String deviceId) {
		this.strArray = strArray;
		this.deviceId = deviceId;
	}

	@Override
	public String buildJson() {
		JSONStringer js = null;
		try {
			js = new JSONStringer();

			js.object();

			js.key("input_code").value(inputCode);
			js.key("input_datas").array();
			js.object();
			js.key("str_Array").value(strArray);
			js.key("did").value(deviceId);
			js.endObject();

			js.endArray();
			js.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
			js = null;
		}

		return js == null ? null : js.toString();
	}

}
