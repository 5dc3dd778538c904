/*
 * Converts a solar Calendar into its lunar month and day through ICU's ChineseCalendar and renders
 * them as Chinese text.
 */
package com.zalrevio.tools;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * The Chinese lunar date of a solar date, e.g. "冬月初六" or "闰四月十五".
 */
public class LunarCalendar {

	private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
	private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

	private final ChineseCalendar lunar;

	public LunarCalendar(Calendar solar) {
		lunar = new ChineseCalendar(solar.getTime());
	}

	public String toLunarString() {
		int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
		String dayText = day == 10 ? "初十" : day == 20 ? "二十" : day == 30 ? "三十"
				: new String[]{"初", "十", "廿"}[day / 10] + DIGITS[day % 10 - 1];
		String leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
		// MONTH is 0-based, so month 0 picks the first name.
		return leap + MONTHS[lunar.get(ChineseCalendar.MONTH)] + "月" + dayText;
	}
}
