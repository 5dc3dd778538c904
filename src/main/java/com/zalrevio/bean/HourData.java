/*
 * Serializable bean for one hourly entry, holding either weather fields (icon code, condition
 * text, temperature) or an int aqi. getDayOfYear turns the day timestamp into a calendar day so
 * entries can be compared by date.
 */
package com.zalrevio.bean;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 逐小时天气（hourData）或逐小时空气质量（aqi_hour）的一项；day 为当天的秒级时间戳，hour 为 0-23。
 */
public class HourData implements Serializable {

	private String hour;
	private String day;
	private String icon;// 天气图标代码
	private String tq;// 天气
	private String temp;
	private int aqi;

	/**
	 * day 所在的一年中的第几天；day 不能解析时为 -1
	 */
	public int getDayOfYear() {
		try {
			Calendar calendar = Calendar.getInstance();
			// day is in seconds, so it is scaled to milliseconds; e.g. "86400" gives 86400000 ms,
			// 2 January 1970 UTC, day 2 in the device's default time zone there.
			calendar.setTimeInMillis(Long.parseLong(day) * 1000L);
			return calendar.get(Calendar.DAY_OF_YEAR);
		} catch (Exception e) {
			// A null or non-numeric day makes parseLong throw, so -1 is returned instead of a day.
			return -1;
		}
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTq() {
		return tq;
	}

	public void setTq(String tq) {
		this.tq = tq;
	}

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public int getAqi() {
		return aqi;
	}

	public void setAqi(int aqi) {
		this.aqi = aqi;
	}
}
