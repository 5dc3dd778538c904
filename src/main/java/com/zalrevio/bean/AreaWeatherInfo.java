/*
 * A serializable bean holds one area's weather: current conditions, a yesterday record, daily
 * lists days7 and days8, hourly and AQI-hourly lists, index lists, alerts and AQI forecasts. Its
 * helpers find a daily record by calendar date, group hourly records by day of year, and keep
 * hourly temperatures within each day's range. They also build a 24-hour view and pick future AQI
 * hours. Every record time is a string of epoch seconds, multiplied by 1000 before it goes into a
 * Calendar. getHourDataDetail builds mHourMap once and then rewrites temperatures in the HourData
 * objects it shares with hourData and aqi_hour.
 */
package com.zalrevio.bean;

import android.text.TextUtils;

import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.tools.DensityUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class AreaWeatherInfo implements Serializable {

    String cityId;

    String cityName;

    /**
     * Daily forecast list. getHourDataDetail reads entries 0 and 1 and getDateFlag reads entry 0,
     * so those need the first entries to be present.
     */
    ArrayList<OneDayWeather> days7;

    /**
     * 昨日天气
     */
    OneDayWeather yesterday;

    public OneDayWeather getYesterday() {
        return yesterday;
    }

    public void setYesterday(OneDayWeather yesterday) {
        this.yesterday = yesterday;
    }

    /**
     * Second daily list, consulted by getOneDayWeatherByDate only after days7 yields no match.
     */
    ArrayList<OneDayWeather> days8;

    ArrayList<LiveZhiShu> zs;

    ArrayList<LiveZhiShu> zs_tomorrow;
    ArrayList<LiveZhiShu> zs_72hours;

    ArrayList<LiveZhiShu> zs_other;

    ArrayList<LiveZhiShu> zs_other_tomorrow;

    public ArrayList<LiveZhiShu> getZs_other() {
        return zs_other;
    }

    public void setZs_other(ArrayList<LiveZhiShu> zs_other) {
        this.zs_other = zs_other;
    }

    public ArrayList<LiveZhiShu> getZs_other_tomorrow() {
        return zs_other_tomorrow;
    }

    public void setZs_other_tomorrow(ArrayList<LiveZhiShu> zs_other_tomorrow) {
        this.zs_other_tomorrow = zs_other_tomorrow;
    }

    SunRiseDown sunrise;

    RealTimeWeather sk;

    Waring alert;

    String pollutants;

    public String getPollutants() {
        return pollutants;
    }

    public void setPollutants(String pollutants) {
        this.pollutants = pollutants;
    }

    ArrayList<HourData> hourData;
    ArrayList<Waring> alertMultiterm;

    Aqi aqi;
    AqiTomorrow aqiTomorrow;

    LimitInfo limitInfo;

    SkWeather sk_weather;

    ArrayList<AqiFuture> aqi_5days;

    /**
     * Appended after hourData in getMapHour and getFutureAqi, so it is read as the continuation of
     * the hourly series.
     */
    ArrayList<HourData> aqi_hour;

    Video video;

    public ArrayList<LiveZhiShu> getZs_72hours() {
        return zs_72hours;
    }

    public void setZs_72hours(ArrayList<LiveZhiShu> zs_72hours) {
        this.zs_72hours = zs_72hours;
    }

    public ArrayList<HourData> getAqi_hour() {
        return aqi_hour;
    }

    public void setAqi_hour(ArrayList<HourData> aqi_hour) {
        this.aqi_hour = aqi_hour;
    }

    public ArrayList<Waring> getAlertMultiterm() {
        return alertMultiterm;
    }

    public void setAlertMultiterm(ArrayList<Waring> alertMultiterm) {
        this.alertMultiterm = alertMultiterm;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public ArrayList<AqiFuture> getAqi_5days() {
        return aqi_5days;
    }

    public void setAqi_5days(ArrayList<AqiFuture> aqi_5days) {
        this.aqi_5days = aqi_5days;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public ArrayList<OneDayWeather> getDays7() {
        return days7;
    }

    public void setDays7(ArrayList<OneDayWeather> days7) {
        this.days7 = days7;
    }

    public ArrayList<LiveZhiShu> getZs() {
        return zs;
    }

    public void setZs(ArrayList<LiveZhiShu> zs) {
        this.zs = zs;
    }

    public ArrayList<LiveZhiShu> getZs_tomorrow() {
        return zs_tomorrow;
    }

    public void setZs_tomorrow(ArrayList<LiveZhiShu> zs_tomorrow) {
        this.zs_tomorrow = zs_tomorrow;
    }

    public SunRiseDown getSunrise() {
        return sunrise;
    }

    public void setSunrise(SunRiseDown sunrise) {
        this.sunrise = sunrise;
    }

    public RealTimeWeather getSk() {
        return sk;
    }

    public void setSk(RealTimeWeather sk) {
        this.sk = sk;
    }

    public Waring getAlert() {
        return alert;
    }

    public void setAlert(Waring alert) {
        this.alert = alert;
    }

    public ArrayList<HourData> getHourData() {
        return hourData;
    }

    public void setHourData(ArrayList<HourData> hourData) {
        this.hourData = hourData;
    }

    public Aqi getAqi() {
        return aqi;
    }

    public void setAqi(Aqi aqi) {
        this.aqi = aqi;
    }

    public AqiTomorrow getAqiTomorrow() {
        return aqiTomorrow;
    }

    public void setAqiTomorrow(AqiTomorrow aqiTomorrow) {
        this.aqiTomorrow = aqiTomorrow;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public ArrayList<OneDayWeather> getDays8() {
        return days8;
    }

    public void setDays8(ArrayList<OneDayWeather> days8) {
        this.days8 = days8;
    }

    public LimitInfo getLimitInfo() {
        return limitInfo;
    }

    public void setLimitInfo(LimitInfo limitInfo) {
        this.limitInfo = limitInfo;
    }

    public SkWeather getSk_weather() {
        return sk_weather;
    }

    public void setSk_weather(SkWeather sk_weather) {
        this.sk_weather = sk_weather;
    }

    public static class AqiFuture implements Serializable {
        private String date;
        private String aqi;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getAqi() {
            // Values above 550 are capped, and the field itself is overwritten, so "612" becomes
            // "550" for good. Null or non-numeric text parses to 0 and is returned unchanged.
            if (DensityUtils.parseIntOrDefault(aqi, 0) > 550) {
                aqi = "550";
            }
            return aqi;
        }

        public void setAqi(String aqi) {
            this.aqi = aqi;
        }
    }

    /**
     * Day-of-year to hourly records, sorted by key. getMapHour replaces it on each call, and
     * getHourDataDetail builds it only while it is null.
     */
    Map<Integer, List<HourData>> mHourMap;

    public OneDayWeather getToday() {
        Calendar calendar = Calendar.getInstance();
        return getOneDayWeatherByDate(calendar);
    }

    /**
     * Matches on both year and day of year, trying yesterday first, then days7, then days8. For
     * example, asking for March 5 when yesterday is March 4 skips yesterday and returns the days7
     * entry dated March 5. The method returns null when today is null, when days7 is null or empty
     * (even if days8 has data), when nothing matches, or when any time string fails to parse.
     */
    public OneDayWeather getOneDayWeatherByDate(Calendar today) {
        try {

            if (today == null) {
                return null;
            }
            int current = today.get(Calendar.DAY_OF_YEAR);
            int currentYear = today.get(Calendar.YEAR);

            // One Calendar is reused for every record, and setTimeInMillis fully resets it before
            // each comparison.
            Calendar calendar = Calendar.getInstance();
            if (yesterday != null) {
                long yesterdayMillis = Long.parseLong(yesterday.getTime()) * 1000L;
                calendar.setTimeInMillis(yesterdayMillis);
                int yesterdayNum = calendar.get(Calendar.DAY_OF_YEAR);
                int yesterdayYear = calendar.get(Calendar.YEAR);
                if (current == yesterdayNum && currentYear == yesterdayYear) {
                    return yesterday;
                }
            }
            List<OneDayWeather> days7 = getDays7();
            if (days7 != null && days7.size() != 0) {
                for (OneDayWeather day7 : days7) {
                    long time7 = Long.parseLong(day7.getTime()) * 1000L;

                    calendar.setTimeInMillis(time7);
                    int num7 = calendar.get(Calendar.DAY_OF_YEAR);
                    int year7 = calendar.get(Calendar.YEAR);
                    if (num7 == current && year7 == currentYear) {
                        return day7;
                    }
                }
                // days8 is reached only when days7 is non-empty but holds no entry for the date.
                List<OneDayWeather> days8 = getDays8();
                if (days8 == null || days8.size() == 0) {
                    return null;
                }
                for (OneDayWeather day8 : days8) {
                    long time8 = Long.parseLong(day8.getTime()) * 1000L;

                    calendar.setTimeInMillis(time8);
                    int num8 = calendar.get(Calendar.DAY_OF_YEAR);
                    int year8 = calendar.get(Calendar.YEAR);
                    if (num8 == current && year8 == currentYear) {
                        return day8;
                    }
                }


            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Merges hourData, then aqi_hour, and groups them by getDayOfYear, skipping -1. The day's list
     * is created before the field check, so a day whose records all lack hour, icon, day or temp
     * still appears with an empty list. The map holds the same HourData objects as the source
     * lists.
     */
    public Map<Integer, List<HourData>> getMapHour() {
        mHourMap = new TreeMap<>();
        ArrayList<HourData> listHours = new ArrayList<>();
        listHours.addAll(hourData);
        if (aqi_hour != null) {
            listHours.addAll(aqi_hour);
        }
        for (HourData hourData : listHours) {
            Integer dayOfYear = hourData.getDayOfYear();
            if (dayOfYear == -1) {
                continue;
            }
            List<HourData> result = mHourMap.get(dayOfYear);
            if (result == null) {
                result = new ArrayList<>();
                mHourMap.put(dayOfYear, result);
            }
            if (null != hourData && !TextUtils.isEmpty(hourData.getHour())//时间
                    && !TextUtils.isEmpty(hourData.getIcon())//图标
                    && !TextUtils.isEmpty(hourData.getDay())
                    && !TextUtils.isEmpty(hourData.getTemp())//温度
                    ) {
                result.add(hourData);
            }
        }

        return mHourMap;
    }

    /*获取小时天气对象*/
    public HourDataDetail getHourDataDetail() {
        // Returns null when there is no hourly data, when today's hours plus tomorrow's fill
        // nothing, or when any step throws. Examples of a throw are days7 with fewer than two
        // entries or an hour that is not a number.
        if (this.hourData == null || hourData.size() == 0) {
            return null;
        }
        HourDataDetail detail = new HourDataDetail();
        try {
            Calendar calendar = Calendar.getInstance(Locale.CHINESE);
            int today = calendar.get(Calendar.DAY_OF_YEAR);
            int nowHour = calendar.get(Calendar.HOUR_OF_DAY);

            // Calendar.add rolls across month and year ends, so tomorrow and the day before are
            // correct at boundaries; +1 followed by -2 lands on yesterday.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            int tomorrow = calendar.get(Calendar.DAY_OF_YEAR);

            calendar.add(Calendar.DAY_OF_MONTH, -2);
            int yestoday = calendar.get(Calendar.DAY_OF_YEAR);

            int start = hourData.get(0).getDayOfYear();
            int indexFirst = days7.get(0).getDayOfYear();
            int indexSecond = days7.get(1).getDayOfYear();

            // The map is cached after the first build. refreshHourMap then rewrites temperatures
            // on the same HourData objects that hourData holds.
            if (mHourMap == null) {
                mHourMap = getMapHour();
            }
            refreshHourMap(mHourMap);

            List<HourData> firstData = getFirstData(
                    mHourMap.get(today),
                    mHourMap.get(tomorrow),
                    nowHour);
            // secondData is all of tomorrow, so it may repeat hours that firstData already took
            // from tomorrow to reach 24.
            List<HourData> secondData = mHourMap.get(tomorrow);

            if (firstData == null || firstData.size() == 0) {
                return null;
            } else {
                // These are day offsets, not names. If today is day 64 and days7 starts at day 63,
                // firstName is -1 and secondName is 0.
                detail.firstName = indexFirst - today;
                detail.secondName = indexSecond - today;

                detail.firstData = firstData;
                detail.secondData = secondData;

                // hasAqi becomes true as soon as any hour in firstData, or failing that in
                // secondData, has an aqi above zero.
                if (null != firstData && firstData.size() > 0) {
                    for (HourData hour : firstData) {
                        if (hour.getAqi() > 0) {
                            detail.hasAqi = true;
                            break;
                        }
                    }
                }

                if (!detail.hasAqi) {
                    if (null != secondData && secondData.size() > 0) {
                        for (HourData hour : secondData) {
                            if (hour.getAqi() > 0) {
                                detail.hasAqi = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return detail;
    }

    /**
     * Offset of the first daily entry from today: -1 when the list starts yesterday, 0 when it
     * starts today. Requires days7 to hold at least one entry.
     */
    public int getDateFlag() {
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        int today = calendar.get(Calendar.DAY_OF_YEAR);
        int index0 = days7.get(0).getDayOfYear();
        return index0 - today;
    }

    /**
     * Scans hourData followed by aqi_hour until it finds the first record dated today whose hour
     * is not before the current hour. From there it takes that record and every following one,
     * whatever its date, up to 48 in total. At 14:20, with today's records for hours 13, 14 and
     * 15, collection starts at hour 14. A parse failure stops the scan but keeps what was already
     * collected.
     */
    public List<HourData> getFutureAqi() {
        Calendar calendar = Calendar.getInstance();
        int loaction_cal = calendar.get(Calendar.DAY_OF_YEAR);
        int location_hour = calendar.get(Calendar.HOUR_OF_DAY);

        List<HourData> fullHourData = new ArrayList<>();
        List<HourData> futureData = new ArrayList<>();

        if (hourData != null) {
            fullHourData.addAll(hourData);
        }

        if (aqi_hour != null) {
            fullHourData.addAll(aqi_hour);
        }

        try {
            boolean isFuture = false;
            for (int i = 0; i < fullHourData.size(); i++) {
                HourData hour = fullHourData.get(i);
                if (isFuture) {
                    // The cap is checked before each add, and the starting record counts toward
                    // it, so the result never exceeds 48.
                    if (futureData.size() >= 48) {
                        break;
                    } else {
                        futureData.add(hour);

                    }
                } else {
                    calendar.setTimeInMillis(Long.parseLong(hour.getDay()) * 1000L);

                    if (calendar.get(Calendar.DAY_OF_YEAR) == loaction_cal//该逐小时对象是今天的数据
                            && location_hour <= Integer.parseInt(hour.getHour()))//小时数不早于当前小时
                    {
                        isFuture = true;
                        futureData.add(hour);
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        fullHourData.clear();
        return futureData;
    }

    /**
     * For each daily entry, every hourly temperature on that day is passed to
     * WeatherCommon.clampTemperature with the day and night temperatures, and the result is stored
     * back on the shared HourData. Repeated calls therefore reapply the step to values it already
     * changed.
     */
    private void refreshHourMap(Map<Integer, List<HourData>> map) {
        if (this.days7 == null || this.days7.size() <= 0 || map == null) {
            return;
        }

        for (int i = 0; i < this.days7.size(); i++) {
            String nightTemp = this.days7.get(i).getNightTemp();
            String dayTemp = this.days7.get(i).getDayTemp();
            List<HourData> dayHourData = map.get(this.days7.get(i).getDayOfYear());
            if (dayHourData != null && dayHourData.size() > 0) {
                for (int j = 0; j < dayHourData.size(); j++) {
                    //按当天的白天和夜间气温修正小时气温
                    String temp = WeatherCommon.clampTemperature(dayHourData.get(j).getTemp(), dayTemp, nightTemp);
                    dayHourData.get(j).setTemp(temp);
                }
            }
        }

    }

    /*获取前二十四个小时天气，不足二十四个小时，次日补齐*/
    private List<HourData> getFirstData(
            List<HourData> firstDat,
            List<HourData> secondData,
            int hour) {
        // The current hour itself is excluded. At hour 20, with today holding hours 0 to 23, the
        // result takes 21, 22 and 23, then the first 21 of tomorrow's entries, for 24 in total.
        return getFutureHourDatas(firstDat, secondData, hour, 24);
    }

    /**
     * size limits only the entries taken from second: every entry of first whose hour is strictly
     * greater than hour is kept. A non-numeric hour throws NumberFormatException to the caller.
     */
    private List<HourData> getFutureHourDatas(
            List<HourData> first,
            List<HourData> second,
            int hour,
            int size) {

        List<HourData> list = new ArrayList<>();
        if (first != null && first.size() > 0) {
            for (HourData hourData : first) {
                if (Integer.parseInt(hourData.getHour()) > hour) {
                    list.add(hourData);
                }
            }
        }
        if (second != null && second.size() > 0) {
            for (HourData hourData : second) {
                if (list.size() >= size) {
                    break;
                }
                list.add(hourData);
            }
        }
        return list;
    }

    /**
     * An inner, non-static class, so each instance keeps a reference to its AreaWeatherInfo.
     */
    public class HourDataDetail {
        public List<HourData> firstData;
        public List<HourData> secondData;

        public int firstName;
        public int secondName;

        public boolean hasAqi;//是否含有aqi数据
    }

    /**
     * 首页取今天的天气：在前两天中按本地日期找到今天，否则取第二天的天气返回
     */
    public OneDayWeather getMainPageToday() {
        // Only indexes 0 and 1 are compared, a later match replaces an earlier one, and a null
        // entry ends the search. An unparseable time becomes 0, i.e. 1970, which never matches the
        // current year. For example, with days7[0] dated yesterday and days7[1] today, the result
        // is days7[1].
        OneDayWeather oneDayWeather = null;
        if (days7 != null && days7.size() > 0) {
            for (int i = 0; i < days7.size(); i++) {
                if (i <= 1) {
                    OneDayWeather temp = days7.get(i);
                    if (temp == null) break;
                    Long timeMillis = DensityUtils.parseLongOrDefault(temp.getTime(), 0L) * 1000L;
                    Calendar now = Calendar.getInstance(Locale.CHINESE);
                    int year0 = now.get(Calendar.YEAR);
                    int day0 = now.get(Calendar.DAY_OF_YEAR);
                    // The current year and day are read before this call reuses the same Calendar
                    // for the entry's time.
                    now.setTimeInMillis(timeMillis);
                    int year1 = now.get(Calendar.YEAR);
                    int day1 = now.get(Calendar.DAY_OF_YEAR);
                    if (year0 == year1 && day0 == day1) {
                        oneDayWeather = temp;
                    }
                }
            }
            if (oneDayWeather == null && days7.size() >= 2) {
                oneDayWeather = days7.get(1);
            }
        }

        return oneDayWeather;

    }

    /**
     * Compares day of year and hour of day only, without the year. A non-numeric hour is caught
     * and gives false.
     */
    private boolean isInRightHour(Calendar now, Calendar itemCalendar, String weatherHour) {
        try {
            int nowDay = now.get(Calendar.DAY_OF_YEAR);
            int nowHaur = now.get(Calendar.HOUR_OF_DAY);


            int itemDay = itemCalendar.get(Calendar.DAY_OF_YEAR);
            int weaItemHaur = Integer.parseInt(weatherHour);
            if (nowDay == itemDay && nowHaur == weaItemHaur) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 从小时天气中获取当前天气
     */
    public HourData getCurrentHourData() {
        // Searches hourData only, not aqi_hour. It returns the first record whose day timestamp is
        // today and whose hour equals the current hour. A record with bad fields is skipped by the
        // inner catch without ending the search.
        Calendar now = Calendar.getInstance();
        if (hourData != null && hourData.size() > 0) {
            for (HourData hourDataInfo : hourData) {
                try {
                    if (!TextUtils.isEmpty(hourDataInfo.getDay())) {
                        long time = Long.parseLong(hourDataInfo.getDay()) * 1000L;
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(time);
                        if (isInRightHour(now, calendar, hourDataInfo.getHour())) {
                            return hourDataInfo;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * Matches aqi_5days entries on day of year only. A null date or an unparseable date string is
     * caught and gives null.
     */
    public AqiFuture getAqiByDate(Calendar date) {
        try {

            Calendar temp = Calendar.getInstance();
            int searchDate = date.get(Calendar.DAY_OF_YEAR);
            if (aqi_5days != null && aqi_5days.size() > 0) {
                for (AqiFuture next : aqi_5days) {
                    temp.setTimeInMillis(Long.parseLong(next.getDate()) * 1000);
                    int index = temp.get(Calendar.DAY_OF_YEAR);
                    if (searchDate == index) {
                        return next;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
