/*
 * Serializable bean holding sunrise and sunset for today, tomorrow and the day after as six
 * separate strings. Nothing ties a pair together or checks the text, so a day the source omits
 * simply leaves its two fields null.
 */
package com.zalrevio.bean;

import java.io.Serializable;

/**
 * 三天的日出日落时间，文本如 "05:12"
 */
public class SunRiseDown implements Serializable {

	private String todayRise;
	private String todaySet;
	private String tomorrowRise;
	private String tomorrowSet;
	/**
	 * The day-after-tomorrow pair puts the event first (riseAfterTomorrow, setAfterTomorrow),
	 * unlike todayRise and tomorrowRise, and its accessors follow the same order.
	 */
	private String riseAfterTomorrow;
	private String setAfterTomorrow;

	public String getTodayRise() {
		return todayRise;
	}

	public void setTodayRise(String todayRise) {
		this.todayRise = todayRise;
	}

	public String getTodaySet() {
		return todaySet;
	}

	public void setTodaySet(String todaySet) {
		this.todaySet = todaySet;
	}

	public String getTomorrowRise() {
		return tomorrowRise;
	}

	public void setTomorrowRise(String tomorrowRise) {
		this.tomorrowRise = tomorrowRise;
	}

	public String getTomorrowSet() {
		return tomorrowSet;
	}

	public void setTomorrowSet(String tomorrowSet) {
		this.tomorrowSet = tomorrowSet;
	}

	public String getRiseAfterTomorrow() {
		return riseAfterTomorrow;
	}

	public void setRiseAfterTomorrow(String riseAfterTomorrow) {
		this.riseAfterTomorrow = riseAfterTomorrow;
	}

	public String getSetAfterTomorrow() {
		return setAfterTomorrow;
	}

	public void setSetAfterTomorrow(String setAfterTomorrow) {
		this.setAfterTomorrow = setAfterTomorrow;
	}
}
