package com.zalrevio.tools;

import android.content.Context;

/**
 * AQI levels by the national standard (1: 0-50, 2: 51-100, 3: 101-150, 4: 151-200, 5: 201-300,
 * 6: above 300), their colours and texts.
 */
public class CommonUtils {

	private static final String[] AQI_COLORS = {"#00e400", "#ffde00", "#ff7e00", "#ff0000", "#99004c", "#7e0023"};
	private static final String[] AQI_TEXTS = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};
	private static final String[] AQI_SHORT_TEXTS = {"优", "良", "轻度", "中度", "重度", "严重"};

	public static int getAqiLevel(int aqi) {
		if (aqi <= 50) return 1;
		if (aqi <= 100) return 2;
		if (aqi <= 150) return 3;
		if (aqi <= 200) return 4;
		return aqi <= 300 ? 5 : 6;
	}

	/** "#rrggbb" of the level's colour */
	public static String getAqiColor(int aqi) {
		return AQI_COLORS[getAqiLevel(aqi) - 1];
	}

	/** short level name, e.g. "轻度" */
	public static String getAqiLabel(int aqi) {
		return AQI_SHORT_TEXTS[getAqiLevel(aqi) - 1];
	}

	/** full level name, e.g. "轻度污染" */
	public static String getAqiDescription(int aqi) {
		return AQI_TEXTS[getAqiLevel(aqi) - 1];
	}

	public static int dp2px(Context context, float dp) {
		return DensityUtils.dpToPx(context, dp);
	}

	public static int getScreenWidth(Context context) {
		return SystemUtils.getScreenWidth(context);
	}

	public static int parseInt(String s, int defValue) {
		return DensityUtils.parseIntOrDefault(s, defValue);
	}

	public static long parseLong(String s, long defValue) {
		return DensityUtils.parseLongOrDefault(s, defValue);
	}
}
