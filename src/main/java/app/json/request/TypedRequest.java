/*
 * Builds account, profile, settings and address requests, choosing the payload by requestType.
 * buildJson opens the input_code/input_datas envelope and one write method adds a single object to
 * the array, catching its own JSON errors. String payloads read positional entries of values, and
 * type 12 reads addresses, so the constructor used must match the type.
 */
package app.json.request;

import app.util.SettingsExporter;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import app.favorite.FavoritePlace;

public class TypedRequest extends BaseRequest {

	/**
	 * The first constructor sets values and nulls addresses; the second does the reverse.
	 */
	String[] values;
	FavoritePlace[] addresses;
	int requestType;

	public TypedRequest(String inputCode, int requestType, String[] values) {
		this.inputCode = inputCode;
		this.requestType = requestType;
		this.values = values;

		this.addresses = null;
	}

	public TypedRequest(String inputCode, int requestType, FavoritePlace[] addresses) {
		this.inputCode = inputCode;
		this.requestType = requestType;
		this.values = null;
		this.addresses = addresses;
	}

	@Override
	public String buildJson() {

		String requestJson = null;

		try {
			JSONStringer js = new JSONStringer();
			js.object();

			js.key("input_code").value(inputCode);
			js.key("input_datas").array();
			// Types 9, 11, 13 and 14 send an empty data array
			switch (requestType) {
			case 0:
				writeRegistration(js);
				break;
			// Types 1, 2, 4 and 6 share the account-only payload, which reads values[0].
			case 1:
			case 2:
			case 4:
			case 6:
				writeAccount(js);
				break;
			case 5:
				writeProfile(js);
				break;
			// Types 3 and 7 produce the same account and captcha object through two separate
			// methods.
			case 3:
				writeCaptchaAccount(js);
				break;
			case 8:
				writeAccountPassword(js);
				break;
			case 7:
				writeAccountCaptcha(js);
				break;
			case 10:
				writeRawJson(js);
				break;
			case 12:
				writeAddresses(js);
				break;
			// Any other unlisted value also leaves the array empty.
			default:
				break;
			}

			js.endArray();
			js.endObject();
			requestJson = js.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return requestJson;
	}

	public void writeAccount(JSONStringer js) {
		try {
			js.object();
			js.key("account").value(values[0]);
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs three values, in order account, captcha and new password.
	 */
	public void writeAccountPassword(JSONStringer js) {
		try {
			js.object();
			js.key("account").value(values[0]);// 帳號
			js.key("captcha").value(values[1]);// 驗證碼
			js.key("password").value(values[2]);// 新密碼
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void writeAccountCaptcha(JSONStringer js) {
		try {
			js.object();
			js.key("account").value(values[0]);// 帳號
			js.key("captcha").value(values[1]);// 驗證碼
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void writeCaptchaAccount(JSONStringer js) {
		try {
			js.object();
			js.key("account").value(values[0]);// 帳號
			js.key("captcha").value(values[1]);// 驗證碼
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs seven values, in order username, fb_name, birthday, sex, email, openid and appid.
	 */
	public void writeProfile(JSONStringer js) {
		try {
			js.object();
			js.key("username").value(values[0]);
			js.key("fb_name").value(values[1]);
			js.key("birthday").value(values[2]);
			js.key("sex").value(values[3]);
			js.key("email").value(values[4]);
			js.key("openid").value(values[5]);
			js.key("appid").value(values[6]);
			js.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Needs eight values, in order sourceid, username, phonenum, password, birthday, sex, email
	 * and did.
	 */
	public void writeRegistration(JSONStringer js) {

		try {
			js.object();

			js.key("sourceid").value(values[0]);
			js.key("username").value(values[1]);
			js.key("phonenum").value(values[2]);
			js.key("password").value(values[3]);
			js.key("birthday").value(values[4]);
			js.key("sex").value(values[5]);
			js.key("email").value(values[6]);
			js.key("did").value(values[7]);
			js.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the same Address layout as AddressHelper.buildAddressJson: addresses[0] becomes Home
	 * and addresses[1] becomes Company.
	 */
	public void writeAddresses(JSONStringer js) {
		try {
			js.object();
			js.key("Address");
			{
				js.object();
				js.key("Home");
				AddressHelper.writeAddress(js, addresses[0], 1);
				js.key("Company");
				AddressHelper.writeAddress(js, addresses[1], 0);
			}
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the top-level keys of the JSON text in values[0] into one array entry. If the string
	 * is null, or fails to parse before js.object(), the array stays empty.
	 */
	public void writeRawJson(JSONStringer js) {
		String jsonString = values[0];

		if (jsonString == null) {
			return;
		}

		try {
			JSONObject obj = new JSONObject(jsonString);

			js.object();

			Iterator<String> jsIterator = obj.keys();

			while (jsIterator.hasNext()) {

				String key = jsIterator.next();
				js.key(key).value(obj.get(key));
			}

			js.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static abstract class RequestFactory {

		/**
		 * Type 10 request with an empty input code, carrying the settings snapshot built with
		 * flag.
		 */
		public static TypedRequest create(Context context, boolean flag) {
			String[] values = new String[1];
			values[0] = SettingsExporter.settingsToJsonString(context, flag);
			return new TypedRequest("", 10, values);
		}
	}

}
