/*
 * Maps an AQI value to a level from 1 to 6 and indexes two parallel arrays with level − 1. The
 * remaining methods pass straight on to DensityUtils and SystemUtils.
 */
package com.zalrevio.tools;

import android.content.Context;

/**
 * AQI levels by the national standard (1: 0-50, 2: 51-100, 3: 101-150, 4: 151-200, 5: 201-300,
 * 6: above 300), their colours and texts.
 */
public class CommonUtils {

	/** the dial's sweep colours (DashboardView) */
	private static final String[] AQI_COLORS = {"#8ad00e", "#fed012", "#ffa000", "#f5633b", "#d32795", "#a21482"};
	/**
	 * Parallel to AQI_COLORS: six entries, one per level.
	 */
	private static final String[] AQI_TEXTS = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};

	public static int getAqiLevel(int aqi) {
		// Bounds are inclusive and negative values count as level 1, e.g. 150 gives 3 and 151
		// gives 4.
		if (aqi <= 50) return 1;
		if (aqi <= 100) return 2;
		if (aqi <= 150) return 3;
		if (aqi <= 200) return 4;
		return aqi <= 300 ? 5 : 6;
	}

	/** "#rrggbb" of the level's colour */
	public static String getAqiColor(int aqi) {
		// For example, an AQI of 120 gives level 3, index 2, "#ffa000".
		return AQI_COLORS[getAqiLevel(aqi) - 1];
	}

	/** level name, e.g. "轻度污染" */
	public static String getAqiLabel(int aqi) {
		return AQI_TEXTS[getAqiLevel(aqi) - 1];
	}

	/** full level name, e.g. "轻度污染" */
	public static String getAqiDescription(int aqi) {
		// Returns the same text as getAqiLabel.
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
