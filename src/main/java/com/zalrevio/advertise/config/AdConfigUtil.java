/*
 * Keeps the ad configuration as raw JSON text in preferences: fetchConfig stores a server reply
 * only if it parses with a data list, and findPosition reparses the stored text at each lookup and
 * scans for the position. The same parse check guards both sides, so a lookup never meets stored
 * text without a data list.
 */
package com.zalrevio.advertise.config;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zalrevio.http.HttpUtil;
import com.zalrevio.tools.PreferenceHelper;

/**
 * Fetches the advertiser order of each ad position and keeps it in the preferences; the factories
 * look a position up there when they are created.
 */
public class AdConfigUtil {
	private static final String CONFIG_URL = "http://weather-api.example/api/getAdConfig.php";
	private static final String KEY_AD_CONFIG = "ad_position_config";

	/**
	 * Blocking; called from the start-up worker thread. A reply that does not parse leaves the
	 * stored configuration as it is.
	 */
	public static void fetchConfig(Context context) {
		if (context == null) return;
		String result = HttpUtil.httpGet(context, CONFIG_URL);
		if (parse(result) != null) {
			// Stores the trimmed raw text rather than the parsed object; each lookup parses it
			// again.
			PreferenceHelper.getInstance(context).putString2(KEY_AD_CONFIG, result.trim());
		}
	}

	/**
	 * Returns null when nothing is stored or the position is not configured.
	 */
	public static AdConfigEntity.PositionBean findPosition(Context context, String position) {
		if (context == null || TextUtils.isEmpty(position)) return null;
		AdConfigEntity config = parse(PreferenceHelper.getInstance(context).getString(KEY_AD_CONFIG));
		if (config == null) return null;
		// A linear scan that skips null entries; with duplicate positions the first match wins.
		for (AdConfigEntity.PositionBean bean : config.getData()) {
			if (bean != null && position.equals(bean.getPosition())) {
				return bean;
			}
		}
		return null;
	}

	private static AdConfigEntity parse(String json) {
		if (TextUtils.isEmpty(json)) return null;
		try {
			AdConfigEntity config = JSON.parseObject(json.trim(), AdConfigEntity.class);
			// A reply without a data list counts as unparseable, so findPosition can walk getData
			// without a null check.
			return config != null && config.getData() != null ? config : null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
