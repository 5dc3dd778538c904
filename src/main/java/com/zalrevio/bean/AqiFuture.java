/*
 * Groups past and future hourly and daily AQI values as string pairs, in package-private fields
 * with no accessors.
 */
package com.zalrevio.bean;

import java.util.List;

public class AqiFuture {

	List<AqiHour> pastHours;
	List<AqiHour> futureHours;
	List<AqiDay> pastDays;
	List<AqiDay> futureDays;

	public static class AqiHour{
		String hour;
		String value;
	}
	public static class AqiDay{
		String date;
		String aqi;
	}

}
