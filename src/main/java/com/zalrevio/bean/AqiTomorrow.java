/*
 * Holds the next-day AQI value and its recommendation. Unlike Aqi.getAQI, getAQI here returns the
 * stored text with no cap applied.
 */
package com.zalrevio.bean;

import java.io.Serializable;

public class AqiTomorrow implements Serializable {
	/** 明日指数 */
	private String AQI;
	/** 明日建议 */
	private AqiRecommend aqiRecommond;

	public String getAQI() {
		return AQI;
	}

	public void setAQI(String aQI) {
		AQI = aQI;
	}

	public AqiRecommend getAqiRecommond() {
		return aqiRecommond;
	}

	public void setAqiRecommond(AqiRecommend aqiRecommond) {
		this.aqiRecommond = aqiRecommond;
	}

}
