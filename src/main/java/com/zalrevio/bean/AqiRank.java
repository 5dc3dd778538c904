/*
 * Serializable bean for one city's entry in the AQI ranking; DataRepository.parseAqiRanks builds
 * lists of it from JSON through fastjson.
 */
package com.zalrevio.bean;

import java.io.Serializable;

/**
 * 全国城市空气质量排名的一项，aqi 为数字文本
 */
public class AqiRank implements Serializable {

	private String id; // 城市id
	private String cityName;
	private String prov; // 省份
	/**
	 * Kept as text, so sorting or comparing by value needs a numeric parse first.
	 */
	private String aqi;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getProv() {
		return prov;
	}

	public void setProv(String prov) {
		this.prov = prov;
	}

	public String getAqi() {
		return aqi;
	}

	public void setAqi(String aqi) {
		this.aqi = aqi;
	}
}
