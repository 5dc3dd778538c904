/*
 * Builds the string map sent with an ad request: the scene, the slot size, the fixed os value
 * "android", the device's OS release and model, and a user agent. Null scene, release or model
 * become empty strings, and getUserAgent always returns a non-null string, so no value in the map
 * is null.
 */
package com.zalrevio.advertise.config;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zalrevio.tools.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The form of an iFly ad request and the user agent ad pages are loaded with.
 */
public class AdRequestParams {

	/**
	 * width and height are the size of the ad slot in pixels (IflyAdLoader keeps them as
	 * channel/count).
	 */
	public static Map<String, String> buildRequestParams(Context context, String scene, int width, int height) {
		Map<String, String> params = new HashMap<String, String>();
		// A null scene becomes an empty string so the parameter is always present.
		params.put("scene", scene == null ? "" : scene);
		params.put("width", String.valueOf(width));
		params.put("height", String.valueOf(height));
		params.put("os", "android");
		params.put("osv", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
		params.put("model", Build.MODEL == null ? "" : Build.MODEL);
		params.put("ua", getUserAgent(context));
		return params;
	}

	/**
	 * The WebView user agent that the splash screen caches on start; the JVM's http.agent until then.
	 */
	public static String getUserAgent(Context context) {
		// With no context the preference lookup is skipped and the fallback below is used.
		String ua = context == null ? null : PreferenceHelper.getInstance(context).getString("2345_userAgent");
		if (TextUtils.isEmpty(ua)) {
			// An empty stored value counts as missing; the default "" is used when http.agent is
			// unset.
			ua = System.getProperty("http.agent", "");
		}
		return ua;
	}
}
