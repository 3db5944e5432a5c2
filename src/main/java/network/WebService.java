/*
 * Sends JSON to a server over OkHttp and returns the response body as a string. callApi passes a
 * RequestSpec's body to callApiWithPath. That method sends a GET when the body is empty and a POST
 * otherwise. Both send paths build a new OkHttpClient for each call and run it through the
 * Firebase Performance wrapper. Each returns the body only on HTTP 200 and "" on a failed call or
 * any other status. Timeouts are shorter when debug logging is on.
 */
package network;

import app.api.ApiHttpClient;
import app.push.DebugLog;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class WebService {

	private static final String TAG = "WebService";

	/**
	 * Values are in milliseconds and are fixed when the class loads, based on whether logging is
	 * enabled then.
	 */
	public static final int connectTimeout = DebugLog.isLoggingEnabled() ? 10000 : 25000;
	public static final int readTimeout = DebugLog.isLoggingEnabled() ? 10000 : 25000;
	public static final int shortTimeout = DebugLog.isLoggingEnabled() ? 4000 : 6000;
	public static final int longTimeout = DebugLog.isLoggingEnabled() ? 4000 : 6000;

	private static String baseUrl = null;

	/**
	 * Used when the body is empty. The json argument still builds a body, but the request goes out
	 * as a GET.
	 */
	static String sendJsonGet(String url, String json, boolean is_post) throws IOException {
		DebugLog.logIfNotNull(TAG, "Request-----------------------------------------\n");
		DebugLog.logIfNotNull(TAG, "-url:" + url);
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

		OkHttpClient client = new OkHttpClient.Builder()
				.readTimeout(readTimeout, TimeUnit.MILLISECONDS)
				.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
				.build();
		// get() replaces the POST set before it, so the request goes out as a GET
		Request request = new Request.Builder()
				.url(url)
				.post(requestBody)
				.get()
				.build();

		// IOExceptions from execute are printed and swallowed, leaving the response null. The
		// method then returns "" instead of throwing.
		Response okhttpResponse = null;
		try {
			okhttpResponse = FirebasePerfOkHttpClient.execute(client.newCall(request));
		} catch (IOException e) {
			e.printStackTrace();
		}

		String response = "";
		if (okhttpResponse != null) {
			// Only status 200 returns a body. Every other code is logged, the response is closed,
			// and "" is returned.
			if (okhttpResponse.code() == 200) {
				response = okhttpResponse.body().string();
				okhttpResponse.body().close();
			} else {
				DebugLog.logIfNotNull(TAG, "Response.code:" + okhttpResponse.code());
				okhttpResponse.close();
			}
		} else {
			DebugLog.logIfNotNull(TAG, "okhttpResponse is null");
		}

		return response;
	}

	/**
	 * Same flow as sendJsonGet, but it sends the JSON as a POST body.
	 */
	static String sendJson(String url, String json, boolean is_post) throws IOException {
		DebugLog.logIfNotNull(TAG, "Request-----------------------------------------\n");
		DebugLog.logIfNotNull(TAG, "-url:" + url);
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

		OkHttpClient client = new OkHttpClient.Builder()
				.readTimeout(readTimeout, TimeUnit.MILLISECONDS)
				.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
				.build();
		Request request = new Request.Builder()
				.url(url)
				.post(requestBody)
				.build();

		Response okhttpResponse = null;
		try {
			okhttpResponse = FirebasePerfOkHttpClient.execute(client.newCall(request));
		} catch (IOException e) {
			e.printStackTrace();
		}

		String response = "";
		if (okhttpResponse != null) {
			if (okhttpResponse.code() == 200) {
				response = okhttpResponse.body().string();
				okhttpResponse.body().close();
			} else {
				DebugLog.logIfNotNull(TAG, "Response.code:" + okhttpResponse.code());
				okhttpResponse.close();
			}
		} else {
			DebugLog.logIfNotNull(TAG, "okhttpResponse is null");
		}

		return response;
	}

	/**
	 * Returns the push service on the server that ApiHttpClient.serverUrl names while baseUrl is
	 * null.
	 */
	public static String getBaseUrl() {
		if (baseUrl == null) {
			return ApiHttpClient.serverUrl() + "api/";
		} else return baseUrl;
	}

	/**
	 * Uses the spec's body as the payload.
	 */
	public static String callApi(RequestSpec spec) {
		return callApiWithPath(spec, spec.getBody());
	}

	/**
	 * Returns the response text on HTTP 200 and "" on a failed call or other status. It returns
	 * null if any exception escapes the send, including a null path, which throws at path.equals
	 * inside the try.
	 */
	public static String callApiWithPath(RequestSpec spec, String path) {
		String response = null;
		try {
			String url = spec.getUrl();
			// The empty string selects GET, and any other payload is POSTed.
			if (path.equals("")) {
				response = sendJsonGet(url, path, true);
			} else {
				response = sendJson(url, path, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}
}
