/*
 * countComponents sends whether this device has any widget as a 0 or 1 query value and stores the
 * raw response. getCount later parses that stored JSON and reads one key.
 */
package com.zalrevio.tools;

import android.content.Context;
import android.text.TextUtils;

import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.http.HttpUtil;

import org.json.JSONObject;

/**
 * How many users use each component ("1" = home-screen widget). countComponents reports whether
 * this device has a widget and keeps the server's counts, e.g. {"1":"52万"}.
 */
public class ComponentCountUtils {

	private static final String URL = "http://weather.example/api/componentCount.json?widget=";
	private static final String KEY = "component_count";

	/** network: call off the main thread */
	public static void countComponents(Context context) {
		boolean hasWidget = WeatherCommon.getInstance().hasAnyWidget(context);
		// With a widget the request ends in "widget=1", otherwise "widget=0".
		String json = HttpUtil.httpGet(context, URL + (hasWidget ? 1 : 0));
		// An empty or failed response keeps the previously stored counts.
		if (!TextUtils.isEmpty(json)) {
			PreferenceHelper.getInstance(context).putString2(KEY, json);
		}
	}

	/** the stored count of that component, or null */
	public static String getCount(Context context, String type) {
		try {
			// Nothing stored parses as "{}", so any key gives null; malformed JSON is caught and
			// also gives null.
			return new JSONObject(PreferenceHelper.getInstance(context).getString(KEY, "{}")).optString(type, null);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getComponentCount(Context context, String type) { return getCount(context, type); }
}
