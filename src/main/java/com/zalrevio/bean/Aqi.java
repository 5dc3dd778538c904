/*
 * Holds air-quality readings for one place as text values, plus a recommendation, an alert list,
 * station details, and a rank among cityCount cities. The getters and setters pass values straight
 * through, except getAQI, which caps the index at 550 and writes the cap back into the field.
 */
package com.zalrevio.bean;

import com.zalrevio.tools.DensityUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Aqi implements Serializable {

	/**
	 * Fields are package-private, so code in this package can read AQI directly and skip the cap
	 * applied in getAQI.
	 */
	String aqiDetail;
	String NO2;
	String PM10;
	String CO;
	String O3;
	String time;
	String AQI;
	String SO2;
	String PM25;
	String aqiLevel;
	String aqiLevelString;
	AqiRecommend aqiRecommond;
	// AQI预警
	ArrayList<LifeGuide> aqiAlert;
	StationInfo stationInfo;

	int rank;// 名次
	int cityCount;// 城市总数

	public int getCityCount() {
		return cityCount;
	}

	public void setCityCount(int cityCount) {
		this.cityCount = cityCount;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public StationInfo getStationInfo() {
		return stationInfo;
	}

	public void setStationInfo(StationInfo stationInfo) {
		this.stationInfo = stationInfo;
	}

	public ArrayList<LifeGuide> getAqiAlert() {
		return aqiAlert;
	}

	public void setAqiAlert(ArrayList<LifeGuide> aqiAlert) {
		this.aqiAlert = aqiAlert;
	}

	public String getNO2() {
		return NO2;
	}

	public void setNO2(String nO2) {
		NO2 = nO2;
	}

	public String getPM10() {
		return PM10;
	}

	public void setPM10(String pM10) {
		PM10 = pM10;
	}

	public String getCO() {
		return CO;
	}

	public void setCO(String cO) {
		CO = cO;
	}

	public String getO3() {
		return O3;
	}

	public void setO3(String o3) {
		O3 = o3;
	}

	public String getSO2() {
		return SO2;
	}

	public void setSO2(String sO2) {
		SO2 = sO2;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAQI() {
		// The value is parsed through DensityUtils.parseIntOrDefault with fallback 0, and only a
		// parsed value above 550 changes anything. Example: "612" is replaced by "550" in the
		// field itself, so later reads and serialization also see 550. A value such as "300" is
		// returned as stored.
		final int iaqi = DensityUtils.parseIntOrDefault(AQI, 0);
		if (iaqi > 550) {
			AQI = "550";
		}
		return AQI;
	}

	public void setAQI(String aQI) {
		AQI = aQI;
	}

	public String getPM25() {
		return PM25;
	}

	public void setPM25(String pM25) {
		PM25 = pM25;
	}

	public String getAqiLevel() {
		return aqiLevel;
	}

	public void setAqiDetail(String aqiDetail) {
		this.aqiDetail = aqiDetail;
	}

	public String getAqiDetail() {
		return aqiDetail;
	}

	public void setAqiLevel(String aqiLevel) {
		this.aqiLevel = aqiLevel;
	}

	public String getAqiLevelString() {
		return aqiLevelString;
	}

	public void setAqiLevelString(String aqiLevelString) {
		this.aqiLevelString = aqiLevelString;
	}

	public AqiRecommend getAqiRecommond() {
		return aqiRecommond;
	}

	public void setAqiRecommond(AqiRecommend aqiRecommond) {
		this.aqiRecommond = aqiRecommond;
	}

}
