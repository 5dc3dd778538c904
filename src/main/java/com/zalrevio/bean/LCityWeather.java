/*
 * A serializable snapshot of one city's weather: today's and the next day's day and night images,
 * weather text and temperatures, plus a live-conditions object. It carries the time it was made,
 * so isOutOfDate can tell whether it is older than an hour.
 */
package com.zalrevio.bean;

import java.io.Serializable;

public class LCityWeather implements Serializable{
    private String cityId; // 城市id
    private String time;// 时间
    private String dayImg;// 白天图片
    private String nightImg;// 夜间图片
    private String wholeTemp;// 温度
    private String secondDayDayImg;// 第二天白天图片
    private String secondDayNightImg;// 第二天夜间图片
    private String secondWholeTemp;// 第二天温度
    private String cityName;// 城市名
    private String dayWea;// 当天白天天气
    private String nightWea;// 当天夜间天气
    private String secondDayWea;// 第二天的白天天气
    private String secondNightWea;// 第二天夜间天气
    /**
     * By Java's serialization rules, serializing an instance with a non-null sk_weather also
     * requires SkWeather to be serializable.
     */
    private SkWeather sk_weather;// 实时天气状况
    /**
     * Milliseconds since the epoch as text, set when the object is created; setUpdateTime must
     * keep that format or isOutOfDate reports the data as stale.
     */
    private String updateTime = String.valueOf(System.currentTimeMillis()); // 更新时间

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDayImg() {
        return dayImg;
    }

    public void setDayImg(String dayImg) {
        this.dayImg = dayImg;
    }

    public String getNightImg() {
        return nightImg;
    }

    public void setNightImg(String nightImg) {
        this.nightImg = nightImg;
    }

    public String getWholeTemp() {
        return wholeTemp;
    }

    public void setWholeTemp(String wholeTemp) {
        this.wholeTemp = wholeTemp;
    }

    public String getSecondDayDayImg() {
        return secondDayDayImg;
    }

    public void setSecondDayDayImg(String secondDayDayImg) {
        this.secondDayDayImg = secondDayDayImg;
    }

    public String getSecondDayNightImg() {
        return secondDayNightImg;
    }

    public void setSecondDayNightImg(String secondDayNightImg) {
        this.secondDayNightImg = secondDayNightImg;
    }

    public String getSecondWholeTemp() {
        return secondWholeTemp;
    }

    public void setSecondWholeTemp(String secondWholeTemp) {
        this.secondWholeTemp = secondWholeTemp;
    }

    public boolean isOutOfDate() {
        long current = System.currentTimeMillis();
        try {
            long recodeTime = Long.parseLong(updateTime);
            // 1 * 60 * 60 * 1000 is 3,600,000 ms, one hour. Because the difference is absolute, a
            // stamp up to an hour in the future also counts as fresh: 59 minutes old returns
            // false, while 60 minutes or more falls through to true.
            if (Math.abs(current - recodeTime) < 1 * 60 * 60 * 1000) { // 1小时内不过期
                return false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDayWea() {
        return dayWea;
    }

    public void setDayWea(String dayWea) {
        this.dayWea = dayWea;
    }

    public String getNightWea() {
        return nightWea;
    }

    public void setNightWea(String nightWea) {
        this.nightWea = nightWea;
    }

    public String getSecondDayWea() {
        return secondDayWea;
    }

    public void setSecondDayWea(String secondDayWea) {
        this.secondDayWea = secondDayWea;
    }

    public String getSecondNightWea() {
        return secondNightWea;
    }

    public void setSecondNightWea(String secondNightWea) {
        this.secondNightWea = secondNightWea;
    }

    public SkWeather getSk_weather() {
        return sk_weather;
    }

    public void setSk_weather(SkWeather sk_weather) {
        this.sk_weather = sk_weather;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * The update time is private, so this setter is the only way to change it after construction,
     * for example to make a snapshot count as fresh or as stale.
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
