/*
 * Serializable envelope of one side-menu city's weather response: a status code and an
 * LCityWeather payload.
 */
package com.zalrevio.bean;

import java.io.Serializable;

/**
 * 左侧菜单城市天气接口的结果，code 为 1 时 data 有效
 */
public class LCityInfoBean implements Serializable {

	private int code;
	private LCityWeather data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public LCityWeather getData() {
		return data;
	}

	public void setData(LCityWeather data) {
		this.data = data;
	}
}
