package app.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Posts a request's JSON to its URL and returns the response body, or null when the server
 * answers with another status than 200 or can't be reached. The server address comes from the
 * system property "naviking.server" (default http://127.0.0.1:8765/, this machine).
 */
public abstract class ApiHttpClient {

    public static final int DEFAULT_TIMEOUT = 30000;

    public static String serverUrl() {
        return System.getProperty("naviking.server", "http://127.0.0.1:8765/");
    }

    public static String postRequest(ApiRequest request, int timeout) throws ConnectTimeoutException {
        return postBodyWithTimeout(request, request.getToken(), timeout);
    }

    public static String postBody(ApiRequest request, String body) throws ConnectTimeoutException {
        return postBodyWithTimeout(request, body, DEFAULT_TIMEOUT);
    }

    /**
     * A timeout while connecting becomes a ConnectTimeoutException; any other failure gives null.
     */
    public static String postBodyWithTimeout(ApiRequest request, String body, int timeout) throws ConnectTimeoutException {
        if (body == null) return null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try {
                connection.connect();
            } catch (SocketTimeoutException e) {
                throw new ConnectTimeoutException(e.getMessage());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return readBody(connection);
        } catch (ConnectTimeoutException e) {
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public static String httpGet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(DEFAULT_TIMEOUT);
            connection.setReadTimeout(DEFAULT_TIMEOUT);
            return readBody(connection);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String readBody(HttpURLConnection connection) throws IOException {
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
            return buffer.toString("UTF-8");
        }
    }
}
