/*
 * Holds one day of international forecast as plain strings, each kind of value split into a day
 * field (b prefix) and a night field (y prefix) for weather, temperature, wind direction, wind
 * force and image number.
 */
package com.zalrevio.bean;

/**
 * <p>
 * 功能描述：国际单日天气
 */
public class InternationOneDayWea {

    /**
     * The fields have no access modifier, so classes in this package can read and write them
     * directly without the setters.
     */
    String cnDate;// 日期信息
    String cnWeek;// 星期信息 eg:星期三
    String bTianqi;// 白日天气 eg: 小雨
    String yTianqi;// 夜间天气
    String bWendu;// 白日温度
    String yWendu;// 夜间温度
    String bFengxiang;// 白日风向
    String bFengli;// 白日风力
    String yFengxiang;// 夜间风向
    String yFengli;// 夜间风力
    String bImg;// 白日图片编号
    String yImg;// 夜间图片编号

    /**
     * Accessors store and return values unchanged, with no parsing or checks: a null stays null,
     * and temperatures and image numbers stay in the text form their source gave.
     */
    public String getCnDate() {
        return cnDate;
    }

    public void setCnDate(String cnDate) {
        this.cnDate = cnDate;
    }

    public String getCnWeek() {
        return cnWeek;
    }

    public void setCnWeek(String cnWeek) {
        this.cnWeek = cnWeek;
    }

    /**
     * Getter and setter names keep the lowercase b or y right after get or set, as the field names
     * do.
     */
    public String getbTianqi() {
        return bTianqi;
    }

    public void setbTianqi(String bTianqi) {
        this.bTianqi = bTianqi;
    }

    public String getyTianqi() {
        return yTianqi;
    }

    public void setyTianqi(String yTianqi) {
        this.yTianqi = yTianqi;
    }

    public String getbWendu() {
        return bWendu;
    }

    public void setbWendu(String bWendu) {
        this.bWendu = bWendu;
    }

    public String getyWendu() {
        return yWendu;
    }

    public void setyWendu(String yWendu) {
        this.yWendu = yWendu;
    }

    public String getbFengxiang() {
        return bFengxiang;
    }

    public void setbFengxiang(String bFengxiang) {
        this.bFengxiang = bFengxiang;
    }

    public String getbFengli() {
        return bFengli;
    }

    public void setbFengli(String bFengli) {
        this.bFengli = bFengli;
    }

    public String getyFengxiang() {
        return yFengxiang;
    }

    public void setyFengxiang(String yFengxiang) {
        this.yFengxiang = yFengxiang;
    }

    public String getyFengli() {
        return yFengli;
    }

    public void setyFengli(String yFengli) {
        this.yFengli = yFengli;
    }

    public String getbImg() {
        return bImg;
    }

    public void setbImg(String bImg) {
        this.bImg = bImg;
    }

    public String getyImg() {
        return yImg;
    }

    public void setyImg(String yImg) {
        this.yImg = yImg;
    }

}
