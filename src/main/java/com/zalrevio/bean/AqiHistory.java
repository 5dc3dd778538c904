/*
 * Holds AQI history for one area: hourly and daily series, a result code, and readings from
 * monitoring stations. Values arrive as strings, and the nested getters parse them to numbers,
 * returning -1 when a string does not parse. getMonPoint uses those parsers to return only
 * stations whose AQI and PM2.5 are both usable.
 */
package com.zalrevio.bean;

import java.util.ArrayList;
import java.util.List;

/** 
 * AQI历史数据详情
 * 
 */
public class AqiHistory {

    public List<AqiHour> hours;
    public List<AqiDay> days;
    /**
     * 数据的更新时间
     */
    public long mUpdatetime =0;
    public String mAreaId;

    public int code;

    /**
     * 监测点数据
     */
    private List<AqiStationInfo> monPoint;

    /**
     * 返回去掉aqi或pm25无效（-1或0）的监测点后的列表
     */
    public List<AqiStationInfo> getMonPoint() {
        List<AqiStationInfo> tmp = null;
        // A null or empty monPoint gives null, not an empty list. Otherwise a copy is filtered
        // while the loop walks the original, so removal never disturbs the iteration and monPoint
        // itself stays whole. Example: a station with aqi "85" and pm25 "0" is dropped, one with
        // "85" and "40" stays, and a null or non-numeric string parses to -1 and is dropped.
        if(monPoint != null && monPoint.size() >0){
            tmp = new ArrayList<>(monPoint);
            for(AqiStationInfo station : monPoint){
                int aqi = station.getAqi();
                int value = station.getPm25();
                if(aqi == -1 || value == -1 || aqi == 0 || value == 0){
                    tmp.remove(station);
                }
            }
        }
        return tmp;
    }

    public void setMonPoint(List<AqiStationInfo> monPoint) {
        this.monPoint = monPoint;
    }

    public List<AqiHour> getHours() {
        return hours;
    }

    public void setHours(List<AqiHour> hours) {
        this.hours = hours;
    }

    public List<AqiDay> getDays() {
        return days;
    }

    public void setDays(List<AqiDay> days) {
        this.days = days;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Inner, not static, classes: creating one needs an enclosing AqiHistory instance.
     */
    public class AqiHour {
        public String hour;
        public String value;

        /**
         * Parses with Integer.parseInt and widens the result to long. Text that is not numeric or
         * lies beyond int range returns -1, and so does null, because parseInt throws
         * NumberFormatException for it.
         */
        public long getHour() {
            long mhour = -1;
            try{
                mhour = Integer.parseInt(hour);
            }catch (NumberFormatException e){
            }
            return mhour;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public int getValue() {
            int mvalue = -1;
            try{
                mvalue = Integer.parseInt(value);
            }catch (NumberFormatException e){
            }
            return mvalue;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

    public class AqiDay {
        public String date;
        public String value;


        /**
         * Same rule as AqiHour.getHour: a numeric string within int range parses, while
         * "2147483648" exceeds int and returns -1.
         */
        public long getDate() {
            long mdate = -1;
            try{
                mdate = Integer.parseInt(date);
            }catch (NumberFormatException e){
            }
            return mdate;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getValue() {
            int mvalue = -1;
            try{
                mvalue = Integer.parseInt(value);
            }catch (NumberFormatException e){
            }
            return mvalue;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

    public class AqiStationInfo {
        public String position_name;
        public String aqi;

        /**
         * Returns -1 for missing or non-numeric text; getMonPoint treats -1 and 0 alike as
         * unusable, both here and in getPm25.
         */
        public int getAqi() {
            int maqi = -1;
            try{
                maqi = Integer.parseInt(aqi);
            }catch (NumberFormatException e){
            }
            return maqi;
        }

        public void setAqi(String aqi) {
            this.aqi = aqi;
        }

        public int getPm25() {
            int mpm25 = -1;
            try{
                mpm25 = Integer.parseInt(pm25);
            }catch (NumberFormatException e){
            }
            return mpm25;
        }

        public void setPm25(String pm25) {
            this.pm25 = pm25;
        }

        public String pm25;

        public String getPosition_name() {
            return position_name;
        }

        public void setPosition_name(String position_name) {
            this.position_name = position_name;
        }

        public String getStation_code() {
            return station_code;
        }

        public void setStation_code(String station_code) {
            this.station_code = station_code;
        }

        public String station_code;

    }

}
