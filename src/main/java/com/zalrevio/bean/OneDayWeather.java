/*
 * Holds one day's forecast as strings: day, night and whole-day temperature, icon, weather text
 * and wind, keyed by a time string. Instances sort by that time parsed as an int, and getDayOfYear
 * reads the same string as seconds since the epoch, so both need a numeric time. getWholeWea
 * prefers an explicit whole-day text and otherwise builds one from the short day and night texts.
 * isValid requires the time, both icons and the whole-day temperature.
 */
package com.zalrevio.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Comparable is raw, so compareTo takes any Object and casts it to OneDayWeather; an argument of
 * another type throws ClassCastException.
 */
public class OneDayWeather implements Serializable, Comparable {

	String time;
	String dayTemp;
	String nightTemp;
	String wholeTemp;
	String dayImg;
	String nightImg;
	String dayWea;
	String nightWea;
	String wholeWea;

	/**
	 * The short day and night texts are the only input getWholeWea uses when wholeWea is empty.
	 */
	String dayWeaShort;// 白天天气 仅用于天气描述使用
	String nightWeaShort;// 晚上的天气简短

	String dayWindDirection;
	String nightWindDirection;
	String wholeWindDirection;
	String dayWindLevel;
	String nightWindLevel;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDayWea() {
		return dayWea;
	}

	public void setDayWea(String dayWea) {
		this.dayWea = dayWea;
	}

	public String getNightWea() {
		return nightWea;
	}

	public void setNightWea(String nightWea) {
		this.nightWea = nightWea;
	}

	public String getWholeWea() {
		// A non-empty explicit whole-day text always wins over the built one.
		if (!TextUtils.isEmpty(wholeWea)) {
			return wholeWea;
		}
		// The pair is joined only when the day text is non-empty and differs from the night text,
		// so equal texts give null. With two characters on each side, 2 + 1 + 2 = 5 is kept, while
		// three plus two gives 6 and returns null. A null night text joins as four characters, so
		// the result is always longer than five and null is returned.
		if (!TextUtils.isEmpty(dayWeaShort)
				&& !dayWeaShort.equals(nightWeaShort)) {
			String value = dayWeaShort + "转" + nightWeaShort;
			if (value.length() <= 5) {
				return value;
			}
		}
		return null;
	}

	public void setWholeWea(String wholeWea) {
		this.wholeWea = wholeWea;
	}

	public String getDayTemp() {
		return dayTemp;
	}

	public void setDayTemp(String dayTemp) {
		this.dayTemp = dayTemp;
	}

	public String getNightTemp() {
		return nightTemp;
	}

	public void setNightTemp(String nightTemp) {
		this.nightTemp = nightTemp;
	}

	public String getWholeTemp() {
		return wholeTemp;
	}

	public void setWholeTemp(String wholeTemp) {
		this.wholeTemp = wholeTemp;
	}

	public String getDayWindDirection() {
		return dayWindDirection;
	}

	public void setDayWindDirection(String dayWindDirection) {
		this.dayWindDirection = dayWindDirection;
	}

	public String getNightWindDirection() {
		return nightWindDirection;
	}

	public void setNightWindDirection(String nightWindDirection) {
		this.nightWindDirection = nightWindDirection;
	}

	public String getWholeWindDirection() {
		return wholeWindDirection;
	}

	public void setWholeWindDirection(String wholeWindDirection) {
		this.wholeWindDirection = wholeWindDirection;
	}

	public String getDayWindLevel() {
		return dayWindLevel;
	}

	public void setDayWindLevel(String dayWindLevel) {
		this.dayWindLevel = dayWindLevel;
	}

	public String getNightWindLevel() {
		return nightWindLevel;
	}

	public void setNightWindLevel(String nightWindLevel) {
		this.nightWindLevel = nightWindLevel;
	}

	public String getDayImg() {
		return dayImg;
	}

	public void setDayImg(String dayImg) {
		this.dayImg = dayImg;
	}

	public String getNightImg() {
		return nightImg;
	}

	public void setNightImg(String nightImg) {
		this.nightImg = nightImg;
	}

	public String getDayWeaShort() {
		return dayWeaShort;
	}

	public void setDayWeaShort(String dayWeaShort) {
		this.dayWeaShort = dayWeaShort;
	}

	public String getNightWeaShort() {
		return nightWeaShort;
	}

	public void setNightWeaShort(String nightWeaShort) {
		this.nightWeaShort = nightWeaShort;
	}

	@Override
	public int compareTo(Object another) {
		// Negative when this day's time is smaller, so sorting orders by ascending time. If either
		// time is not an integer, the trace is printed and the two days compare as equal.
		try {
			return Integer.parseInt(time)
					- Integer.parseInt(((OneDayWeather) another).getTime());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int getDayOfYear() {
		int dayOfYear = -1;
		try {
			// The time is taken as seconds, so it is multiplied by 1000 for milliseconds. Calendar
			// uses the default time zone, giving 1 to 366, and a null or non-numeric time leaves
			// the result at -1.
			long time = Long.parseLong(this.time) * 1000;
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dayOfYear;
	}

	/**
	 * Checks only these four fields; the weather texts, wind and other temperatures may still be
	 * empty.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(time) && !TextUtils.isEmpty(dayImg)
				&& !TextUtils.isEmpty(nightImg)
				&& !TextUtils.isEmpty(wholeTemp);
	}
}
