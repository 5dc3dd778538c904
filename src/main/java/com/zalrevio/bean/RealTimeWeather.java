/*
 * Holds current conditions as plain strings: the sk_ temperature, time and pressure values, wind,
 * humidity, sunrise and sunset, a rain level, UV descriptions for today through the day after
 * tomorrow, and 48- and 72-hour humidity. Each accessor stores or returns the value unchanged,
 * with no parsing or validation, so units and formats are whatever the caller stored. Because the
 * class is Serializable, any non-null SunTime or RainLevel it holds must also be serializable, or
 * Java serialization of the whole object fails.
 */
package com.zalrevio.bean;

import java.io.Serializable;

public class RealTimeWeather implements Serializable {
	/**
	 * The sk_ values are kept as text; callers convert them if they need numbers.
	 */
	String sk_temp;
	String sk_time;
	String windDirection;
	String windPower;
	String humidity;
	String sk_ATM;
	// 当地日出日落时间
	SunTime sunTime;
	// 降水量
	RainLevel rainProbability;
	// 紫外线描述
	String uvDescToday;
	/**
	 * The three UV descriptions are independent fields, and any of them may stay null if never
	 * set.
	 */
	String uvDescTomorrow;
	String uvDescAfterTomorrow;

	// 48hours湿度
	String humidity_48hours;
	// 72hours湿度
	String humidity_72hours;

	/**
	 * The 48- and 72-hour humidity strings are separate from humidity and are not derived from it.
	 */
	public String getHumidity_72hours() {
		return humidity_72hours;
	}

	public void setHumidity_72hours(String humidity_72hours) {
		this.humidity_72hours = humidity_72hours;
	}

	public String getUvDescAfterTomorrow() {
		return uvDescAfterTomorrow;
	}

	public void setUvDescAfterTomorrow(String uvDescAfterTomorrow) {
		this.uvDescAfterTomorrow = uvDescAfterTomorrow;
	}

	public String getHumidity_48hours() {
		return humidity_48hours;
	}

	public void setHumidity_48hours(String humidity_48hours) {
		this.humidity_48hours = humidity_48hours;
	}

	public String getSk_temp() {
		return sk_temp;
	}

	public void setSk_temp(String sk_temp) {
		this.sk_temp = sk_temp;
	}

	public String getSk_time() {
		return sk_time;
	}

	public void setSk_time(String sk_time) {
		this.sk_time = sk_time;
	}

	public String getWindDirection() {
		return windDirection;
	}

	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}

	public String getWindPower() {
		return windPower;
	}

	public void setWindPower(String windPower) {
		this.windPower = windPower;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public SunTime getSunTime() {
		return sunTime;
	}

	public void setSunTime(SunTime sunTime) {
		this.sunTime = sunTime;
	}

	public String getSk_ATM() {
		return sk_ATM;
	}

	public void setSk_ATM(String sk_ATM) {
		this.sk_ATM = sk_ATM;
	}

	public RainLevel getRainProbability() {
		return rainProbability;
	}

	public void setRainProbability(RainLevel rainProbability) {
		this.rainProbability = rainProbability;
	}

	public String getUvDescToday() {
		return uvDescToday;
	}

	public void setUvDescToday(String uvDescToday) {
		this.uvDescToday = uvDescToday;
	}

	public String getUvDescTomorrow() {
		return uvDescTomorrow;
	}

	public void setUvDescTomorrow(String uvDescTomorrow) {
		this.uvDescTomorrow = uvDescTomorrow;
	}

}
