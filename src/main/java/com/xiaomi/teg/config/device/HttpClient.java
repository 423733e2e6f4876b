/*
 * Builds a form body from a map, sends it in one POST with fixed-length streaming and 30-second
 * timeouts, and reads back the whole reply as UTF-8 text. Network and stream failures reach the
 * caller as IOException; a non-200 status is logged through TegLog and becomes null; the streams
 * and the connection are released in finally on every path.
 */
package com.xiaomi.teg.config.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form-encoded POST to the config server.
 */
public class HttpClient {
    private static final int TIMEOUT_MS = 30 * 1000;

    /**
     * Returns the response body, or null when the server answers with a code other than 200.
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before every pair but the first: {a=1, b=2} gives a=1&b=2, in
                // the map's iteration order.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        byte[] data = body.toString().getBytes("UTF-8");
        HttpURLConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length comes from the encoded bytes, not the character count, so non-ASCII text
            // is counted correctly; writing any other number of bytes makes the connection throw.
            connection.setFixedLengthStreamingMode(data.length);
            out = connection.getOutputStream();
            out.write(data);
            out.flush();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                TegLog.error("post " + url + " failed with " + connection.getResponseCode());
                return null;
            }
            in = connection.getInputStream();
            return new String(IoUtils.readAllBytes(in), "UTF-8");
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
            IoUtils.disconnectQuietly(connection);
        }
    }
}
