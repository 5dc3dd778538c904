/*
 * Serializable holder for one vehicle restriction notice: the time, the restricted numbers, the
 * region, the penalty and tomorrow's numbers, all kept as text.
 */
package com.zalrevio.bean;

import java.io.Serializable;

/**
 * @description 车辆限行信息
 */
public class LimitInfo implements Serializable {

    private String limitTime; // 限行时间
    private String limitNum; // 限行数字
    private String limitRegion; // 限行区域
    private String punishment; // 处罚
    private String tomorrowNum;//明天限行


    /**
     * Setters and getters store and return values unchanged with no parsing or checks, so number
     * lists and times keep whatever text format their source supplied, and a null stays null.
     */
    public void setLimitTime(String limitTime) {
        this.limitTime = limitTime;
    }


    public void setLimitNum(String limitNum) {
        this.limitNum = limitNum;
    }


    public void setLimitRegion(String limitRegion) {
        this.limitRegion = limitRegion;
    }


    public void setPunishment(String punishment) {
        this.punishment = punishment;
    }


    public String getLimitTime() {
        return limitTime;
    }


    public String getLimitNum() {
        return limitNum;
    }


    public String getLimitRegion() {
        return limitRegion;
    }


    public String getPunishment() {
        return punishment;
    }

    public String getTomorrowNum() {
        return tomorrowNum;
    }

    public void setTomorrowNum(String tomorrowNum) {
        this.tomorrowNum = tomorrowNum;
    }
}
