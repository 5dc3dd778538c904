/*
 * Plain holder pairing two display strings for one calendar day.
 */
package com.zalrevio.bean;

public class CalendarBean {
    public String yangli;     //阳历
    public String nongli;   //农历
}
