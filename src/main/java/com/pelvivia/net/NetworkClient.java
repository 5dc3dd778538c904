/*
 * Sends one text body by HTTP POST through a single shared instance and returns the whole response
 * as UTF-8 text. Any answer other than 200 becomes an IOException, and the connection is
 * disconnected in the finally block on every path.
 */
package com.pelvivia.net;

import android.content.Context;

import com.pelvivia.util.RequestConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a statistics body to the statistics server and returns the answer's text.
 */
public final class NetworkClient {

    private static NetworkClient instance;

    private NetworkClient() {
    }

    public static synchronized NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    public String post(String url, RequestConfig config, String body, Context context) throws IOException {
        // The URL decides the protocol; the cast holds for http and https addresses.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(config.connectTimeout);
            conn.setReadTimeout(config.readTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The body is sent as UTF-8 plain text, matching the bytes written below.
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any other code, 204 included, throws, so callers handle it exactly like a failed
            // connection.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Reads in 4 KB chunks until end of stream, so a reply of any length is returned
            // whole.
            while ((count = in.read(buffer)) != -1) {
                result.write(buffer, 0, count);
            }
            in.close();
            return result.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
