/*
 * Every call opens a fresh HttpURLConnection with the same timeouts, reads or writes it, and
 * disconnects in finally. httpGet and get differ only in whether the server's Date header is
 * passed to WeatherCommon.saveHttpTime. doPost encodes the form and goes through the same request
 * path. Errors are logged with their URL. reportUrl and download use open() directly and return
 * booleans.
 */
package com.zalrevio.http;

import android.content.Context;
import android.net.Uri;

import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.tools.FileUtils;
import com.zalrevio.tools.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain HTTP through HttpURLConnection (so the JVM's proxy settings apply). Failures give null or
 * false, never an exception.
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";
	/**
	 * In milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 10000;

	/** GET: the body, or null. The server's Date header is kept for the clock check. */
	public static String httpGet(Context context, String url) {
		return request(context, url, null);
	}

	public static String get(String url) {
		return request(null, url, null);
	}

	/** POST of the form fields: the body, or null */
	public static String doPost(String url, Map<String, String> params) {
		// appendQueryParameter percent-encodes each pair: {"a":"1 2"} gives "a=1%202".
		Uri.Builder form = new Uri.Builder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			form.appendQueryParameter(param.getKey(), param.getValue());
		}
		String body = form.build().getEncodedQuery();
		// No params gives a null query, sent as an empty POST body so the request stays a POST.
		return request(null, url, body == null ? "" : body);
	}

	/** GET of a report (ad impression or click) URL: whether the server took it */
	public static boolean reportUrl(Context context, String url) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			int code = conn.getResponseCode();
			// Both 2xx and 3xx codes count as accepted.
			return code >= 200 && code < 400;
		} catch (Exception e) {
			LogUtil.w(TAG, url + ": " + e);
			return false;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/** saves the body of url into file; false (and no file) on failure */
	public static boolean download(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			// Only 200 counts; any other status returns false before a file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			file.getParentFile().mkdirs();
			// Both streams are closed before true is returned, so the file is complete by then.
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				FileUtils.copy(in, out);
			}
			return true;
		} catch (Exception e) {
			LogUtil.w(TAG, url + ": " + e);
			// Removes a partly written file so a failed download leaves nothing behind.
			file.delete();
			return false;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		// The cast holds only for http and https URLs; other schemes throw, and every caller's
		// catch turns that into null or false.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String request(Context context, String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			// A null form means GET; any form, even an empty one, makes the request a POST.
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// The body must be written before getResponseCode, which sends the request.
				try (OutputStream out = conn.getOutputStream()) {
					out.write(form.getBytes("UTF-8"));
				}
			}
			// A non-200 reply returns before the Date header is recorded.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			if (context != null) {
				WeatherCommon.saveHttpTime(context, conn.getHeaderField("Date"));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				FileUtils.copy(in, body);
			}
			// Always decoded as UTF-8, whatever charset the reply declares.
			return body.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.w(TAG, url + ": " + e);
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
