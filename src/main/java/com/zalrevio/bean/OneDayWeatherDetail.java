/*
 * Wraps a single AreaWeatherInfo reference with a getter and setter and adds no behavior.
 */
package com.zalrevio.bean;

public class OneDayWeatherDetail {

	private AreaWeatherInfo areaWeatherInfo;

	public AreaWeatherInfo getAreaWeatherInfo() {
		return areaWeatherInfo;
	}

	public void setAreaWeatherInfo(AreaWeatherInfo areaWeatherInfo) {
		this.areaWeatherInfo = areaWeatherInfo;
	}

}
