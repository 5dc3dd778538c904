/*
 * Serializable pair of sunrise and sunset strings for a single day; unlike SunRiseDown it holds no
 * other days.
 */
package com.zalrevio.bean;

import java.io.Serializable;

/**
 * 当地日出日落时间，文本如 "05:12"
 */
public class SunTime implements Serializable {

	private String sunrise;
	private String sunset;

	public String getSunrise() {
		return sunrise;
	}

	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}

	public String getSunset() {
		return sunset;
	}

	public void setSunset(String sunset) {
		this.sunset = sunset;
	}
}
