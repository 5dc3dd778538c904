/*
 * Holds one alarm and maps it to the SQLite table "clock". getContentValues builds an insert row
 * and parseAlarmClock reads the cursor's current row back. The static get...SQL methods build raw
 * create, drop, count, select, update and delete statements around the same column constants.
 * Yes/no flags are kept as the strings "yes" and "no", and getContentValues fills in defaults for
 * most null fields before writing. compareTo orders alarms by hour, then minute, so a sorted list
 * runs through the day whatever the date fields hold.
 */
package com.zalrevio.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * <p>
 * Description: save the infomation of alarmclock. <br>
 * </p>
 */
public class AlarmClock implements Serializable, Comparable {

    /**
     * Text values used for the yes/no columns; flags are stored as these strings, not as booleans
     * or integers.
     */
    public static final String SWITCH_OPTION_YES = "yes";
    public static final String SWITCH_OPTION_NO = "no";

    public static final String TABLE_NAME = "clock";
    public static final String AC_ITEM_ID = "_id";
    public static final String AC_ITEM_YEAR = "year";
    public static final String AC_ITEM_MONTH = "month";
    public static final String AC_ITEM_DAY = "day";
    public static final String AC_ITEM_WEEK = "week";
    public static final String AC_ITEM_HOUR = "hour";
    /**
     * The column text is spelled "miniute". Create, insert and cursor read all go through this
     * constant, so it must keep matching the name in tables that already exist.
     */
    public static final String AC_ITEM_MINUTE = "miniute";
    /**
     * Column for timeMillis, declared TEXT, so this time value is carried as a string rather than
     * a number.
     */
    public static final String AC_ITEM_CLOCK_TIME = "clock_time";
    public static final String AC_ITEM_LABEL = "label";
    public static final String AC_ITEM_REPEAT = "repeat";
    public static final String AC_ITEM_EVERYWEEK = "everyweek";
    /**
     * Column behind the hasRang field, just as everyweek holds ringEveryWeek and five_minute_later
     * holds hasFiveMinuteClock.
     */
    public static final String AC_ITEM_ISRING = "isRing";
    public static final String AC_ITEM_RING = "ring";
    public static final String AC_ITEM_ISOPEN = "isOpen";
    public static final String AC_ITEM_AFTERIDS = "afterIds";
    public static final String AC_ITEM_FIVE_MINUTE_LATER = "five_minute_later";
    public static final String AC_ITEM_FIVE_MINUTE_TIME = "five_minute_time";

    private int _id;
    private int year;
    private int month;
    private int day;
    private int week;
    private int hour;
    private int minute;
    private String timeMillis;
    private String label;
    /**
     * Starts as an empty string, so a new alarm reports empty repeat text instead of null unless a
     * caller sets null.
     */
    private String repeat = "";
    private String ringEveryWeek;
    private String hasRang;
    private String ring;
    private String isOpen;
    private String afterIds;
    private String hasFiveMinuteClock;
    private String fiveMinuteTime;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    /**
     * Returns the flag as stored text, not a boolean; compare it with SWITCH_OPTION_YES or
     * SWITCH_OPTION_NO.
     */
    public String isRingEveryWeek() {
        return ringEveryWeek;
    }

    public void setRingEveryWeek(String ringEveryWeek) {
        this.ringEveryWeek = ringEveryWeek;
    }

    public String hasRang() {
        return hasRang;
    }

    public void setHasRang(String hasRang) {
        this.hasRang = hasRang;
    }

    public String getRing() {
        return ring;
    }

    public void setRing(String ring) {
        this.ring = ring;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public String getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(String time) {
        this.timeMillis = time;
    }

    public String getAfterIds() {
        return afterIds;
    }

    public void setAfterIds(String afterIds) {
        this.afterIds = afterIds;
    }

    public String getHasFiveMinuteClock() {
        return hasFiveMinuteClock;
    }

    public void setHasFiveMinuteClock(String hasFiveMinuteClock) {
        this.hasFiveMinuteClock = hasFiveMinuteClock;
    }

    public String getFiveMinuteTime() {
        return fiveMinuteTime;
    }

    public void setFiveMinuteTime(String fiveMinuteTime) {
        this.fiveMinuteTime = fiveMinuteTime;
    }

    @Override
    public int compareTo(Object object) {
        // The cast is unchecked, so comparing with anything other than an AlarmClock throws
        // ClassCastException. Example: 07:30 against 07:45 gives an hour difference of 0, then 30
        // - 45 = -15, so 07:30 sorts first. Year, month, day and week play no part.
        int timeDifferent = hour - ((AlarmClock) object).getHour();
        return timeDifferent != 0 ? timeDifferent : minute - ((AlarmClock) object).getMinute();
    }

    @Override
    public String toString() {
        return "AlarmClock{" +
                "_id=" + _id +
                ", year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", week=" + week +
                ", hour=" + hour +
                ", minute=" + minute +
                ", timeMillis='" + timeMillis + '\'' +
                ", label='" + label + '\'' +
                ", repeat='" + repeat + '\'' +
                ", ringEveryWeek='" + ringEveryWeek + '\'' +
                ", hasRang='" + hasRang + '\'' +
                ", ring='" + ring + '\'' +
                ", isOpen='" + isOpen + '\'' +
                ", afterIds='" + afterIds + '\'' +
                ", hasFiveMinuteClock='" + hasFiveMinuteClock + '\'' +
                ", fiveMinuteTime='" + fiveMinuteTime + '\'' +
                '}';
    }

    // doc: get content values, use for insert operation
    public ContentValues getContentValues() {
        // _id is left out, so SQLite assigns a new key on insert. Nulls are replaced: repeat, ring
        // and afterIds become "". The every-week, rang and five-minute flags become "no", isOpen
        // becomes "yes", and fiveMinuteTime becomes "0". label and timeMillis are written as they
        // are, including null.
        ContentValues cv = new ContentValues();
        cv.put(AC_ITEM_YEAR, year);
        cv.put(AC_ITEM_MONTH, month);
        cv.put(AC_ITEM_DAY, day);
        cv.put(AC_ITEM_WEEK, week);
        cv.put(AC_ITEM_HOUR, hour);
        cv.put(AC_ITEM_MINUTE, minute);
        cv.put(AC_ITEM_CLOCK_TIME, timeMillis);
        cv.put(AC_ITEM_LABEL, label);
        cv.put(AC_ITEM_REPEAT, repeat == null ? "" : repeat);
        cv.put(AC_ITEM_EVERYWEEK, ringEveryWeek == null ? SWITCH_OPTION_NO : ringEveryWeek);
        cv.put(AC_ITEM_ISRING, hasRang == null ? SWITCH_OPTION_NO : hasRang);
        cv.put(AC_ITEM_RING, ring == null ? "" : ring);
        cv.put(AC_ITEM_AFTERIDS, afterIds == null ? "" : afterIds);
        cv.put(AC_ITEM_ISOPEN, isOpen == null ? SWITCH_OPTION_YES : isOpen);
        cv.put(AC_ITEM_FIVE_MINUTE_LATER, hasFiveMinuteClock == null ? SWITCH_OPTION_NO : hasFiveMinuteClock);
        cv.put(AC_ITEM_FIVE_MINUTE_TIME, fiveMinuteTime == null ? "0" : fiveMinuteTime);
        return cv;
    }

    // doc: definition for creating alarmclock table
    public static String getTableCreateSQL() {
        StringBuffer sql = new StringBuffer();
        // IF NOT EXISTS makes this a no-op on an existing table, so columns added here do not
        // appear in tables created earlier.
        sql.append("CREATE TABLE IF NOT EXISTS").append(" ").append(TABLE_NAME).append(" ");
        sql.append("(");
        sql.append(AC_ITEM_ID).append(" ").append("INTEGER PRIMARY KEY").append(",");
        sql.append(AC_ITEM_YEAR).append(" ").append("INTEGER").append(",");
        sql.append(AC_ITEM_MONTH).append(" ").append("INTEGER").append(",");
        sql.append(AC_ITEM_DAY).append(" ").append("INTEGER").append(",");
        sql.append(AC_ITEM_WEEK).append(" ").append("INTEGER").append(",");
        sql.append(AC_ITEM_HOUR).append(" ").append("INTEGER").append(",");
        sql.append(AC_ITEM_MINUTE).append(" ").append("INTEGER").append(",");
        sql.append(AC_ITEM_CLOCK_TIME).append(" ").append("TEXT").append(",");
        sql.append(AC_ITEM_LABEL).append(" ").append("TEXT").append(",");
        sql.append(AC_ITEM_REPEAT).append(" ").append("TEXT").append(",");
        sql.append(AC_ITEM_EVERYWEEK).append(" ").append("TEXT").append(",");
        sql.append(AC_ITEM_ISRING).append(" ").append("TEXT").append(",");
        sql.append(AC_ITEM_RING).append(" ").append("TEXT").append(",");
        sql.append(AC_ITEM_AFTERIDS).append(" ").append("TEXT").append(",");
        // DEFAULT 'no' applies only to inserts that omit the column. getContentValues always
        // supplies isOpen and five_minute_later, so for those rows its own null defaults decide
        // the value.
        sql.append(AC_ITEM_ISOPEN).append(" ").append("TEXT DEFAULT 'no'").append(",");
        sql.append(AC_ITEM_FIVE_MINUTE_LATER).append(" ").append("TEXT DEFAULT 'no'").append(",");
        sql.append(AC_ITEM_FIVE_MINUTE_TIME).append(" ").append("TEXT");
        sql.append(")");
        return sql.toString();
    }

    public static String getTableDropSQL() {
        StringBuffer sql = new StringBuffer();
        // Produces DROP TABLE IF EXISTS clock, which does not fail when the table is absent.
        sql.append("DROP TABLE IF EXISTS").append(" ").append(TABLE_NAME);
        return sql.toString();
    }

    public static String getTableCountSQL() {
        StringBuffer sql = new StringBuffer();
        // Produces SELECT COUNT(*) FROM clock, whose result is one row with one column.
        sql.append("SELECT COUNT(*) FROM").append(" ").append(TABLE_NAME);
        return sql.toString();
    }

    public static String getTableSelectSQL(String item, boolean distinct) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ");
        // Example: item "hour" with distinct true gives SELECT  DISTINCT hour FROM clock; the
        // doubled space is harmless to SQL. A null, empty or "*" item selects every column.
        if (distinct) {
            sql.append(" DISTINCT ");
        }
        if (TextUtils.isEmpty(item) || item.equals("*")) {
            sql.append("*");
        } else {
            // item is inserted as written, so it can name one column or a comma-separated list of
            // them.
            sql.append(item);
        }
        sql.append(" FROM ").append(TABLE_NAME);
        return sql.toString();
    }

    public static String getUpdateSQL(String item, String value) {
        StringBuffer sql = new StringBuffer();
        // No WHERE clause is added, so the statement sets the column on every row. Example: item
        // "isOpen", value "no" gives UPDATE clock SET isOpen = 'no'. A null value appends the text
        // null inside the quotes, giving the string 'null' rather than SQL NULL.
        sql.append("UPDATE").append(" ").append(TABLE_NAME);
        sql.append(" SET ");
        // escape single quotes so the value stays a string literal
        sql.append(item).append(" = ").append("'").append(value == null ? null : value.replace("'", "''")).append("'");
        return sql.toString();
    }

    public static String getTableDeleteSQL(String item, String value) {
        StringBuffer sql = new StringBuffer();
        // Example: item "label", value "o'clock" gives DELETE FROM clock WHERE label = 'o''clock'.
        // A null value matches the text 'null', not SQL NULL.
        sql.append("DELETE FROM ").append(TABLE_NAME).append(" ");
        // escape single quotes so the value stays a string literal
        sql.append("WHERE ").append(item).append(" = ").append("'").append(value == null ? null : value.replace("'", "''")).append("'");
        return sql.toString();
    }

    public static String getTableDeleteSQL(String item, long value) {
        StringBuffer sql = new StringBuffer();
        sql.append("DELETE FROM ").append(TABLE_NAME).append(" ");
        // The number goes in unquoted; for example, item "_id" and 5 give DELETE FROM clock WHERE
        // _id = 5. This overload suits integer columns.
        sql.append("WHERE ").append(item).append(" = ").append(value);
        return sql.toString();
    }

    public static AlarmClock parseAlarmClock(Cursor cursor) {
        AlarmClock alarmClock = null;
        // A null or closed cursor gives null. Otherwise only the current row is read and the
        // cursor is not advanced, so iterating over rows is left to the caller.
        if (cursor != null && !cursor.isClosed()) {
            alarmClock = new AlarmClock();
            // Unlike getContentValues, this reads _id, so an object loaded here carries its row
            // key, while one built only in memory keeps 0.
            alarmClock.setId(cursor.getInt(cursor.getColumnIndex(AlarmClock.AC_ITEM_ID)));
            alarmClock.setRingEveryWeek(cursor.getString(cursor.getColumnIndex(AlarmClock.AC_ITEM_EVERYWEEK)));
            alarmClock.setHour(cursor.getInt(cursor.getColumnIndex(AlarmClock.AC_ITEM_HOUR)));
            // Flags come back as stored text. The null defaults of getContentValues are not
            // applied again here, so a column holding NULL gives a null field.
            alarmClock.setIsOpen(cursor.getString(cursor.getColumnIndex(AlarmClock.AC_ITEM_ISOPEN)));
            alarmClock.setHasRang(cursor.getString(cursor.getColumnIndex(AlarmClock.AC_ITEM_ISRING)));
            alarmClock.setLabel(cursor.getString(cursor.getColumnIndex(AlarmClock.AC_ITEM_LABEL)));
            alarmClock.setYear(cursor.getInt(cursor.getColumnIndex(AlarmClock.AC_ITEM_YEAR)));
            alarmClock.setMonth(cursor.getInt(cursor.getColumnIndex(AlarmClock.AC_ITEM_MONTH)));
            alarmClock.setDay(cursor.getInt(cursor.getColumnIndex(AlarmClock.AC_ITEM_DAY)));
            alarmClock.setWeek(cursor.getInt(cursor.getColumnIndex(AlarmClock.AC_ITEM_WEEK)));
            alarmClock.setMinute(cursor.getInt(cursor.getColumnIndex(AlarmClock.AC_ITEM_MINUTE)));
            alarmClock.setRepeat(cursor.getString(cursor.getColumnIndex(AlarmClock.AC_ITEM_REPEAT)));
            alarmClock.setRing(cursor.getString(cursor.getColumnIndex(AlarmClock.AC_ITEM_RING)));
            alarmClock.setTimeMillis(cursor.getString(cursor.getColumnIndex(AlarmClock.AC_ITEM_CLOCK_TIME)));
            alarmClock.setAfterIds(cursor.getString(cursor.getColumnIndex(AlarmClock.AC_ITEM_AFTERIDS)));
            alarmClock.setHasFiveMinuteClock(cursor.getString(cursor.getColumnIndex(AlarmClock.AC_ITEM_FIVE_MINUTE_LATER)));
            alarmClock.setFiveMinuteTime(cursor.getString(cursor.getColumnIndex(AlarmClock.AC_ITEM_FIVE_MINUTE_TIME)));
        }
        return alarmClock;
    }

}
