/*
 * Models an international city, stored in its own SQLite table with country, continent and English
 * name columns. Static helpers return the create, drop, count and select SQL.
 * getInsertContentValues builds a row from raw strings, and parseInternationalCity turns the
 * cursor's current row back into an object. The first letter is not stored; setCountryName
 * recomputes it from the country name each time it runs, including during parsing.
 */
package com.zalrevio.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zalrevio.tools.SystemUtils;

/**
 * <p>
 * 功能描述：国际城市模型
 */
public class InternationalCity extends BaseArea {

    public static final String TABLE_NAME = "internal_citys";

    public static final String IC_ITEM_ID = "_id";
    /**
     * The area id is stored under the column name cityId here, not under areaId as in the domestic
     * table.
     */
    public static final String IC_ITEM_AREAID = "cityId";
    public static final String IC_ITEM_CITYNAME = "cityName";
    public static final String IC_ITEM_PINYIN = "pinyin";
    public static final String IC_ITEM_COUNTRYNAME = "countryName";
    public static final String IC_ITEM_CONTINENTS = "continents";
    public static final String IC_ITEM_ENGLISH = "english";

    private String countryName;// 国家名
    private String continentName;// 大洲名
    /**
     * Defaults to #, which stays in place when the country name is null or empty.
     */
    private char firstLetter = '#';// 拼音首字母

    public String getCountryName() {
        return countryName;
    }

    /**
     * Sets the inherited belong value to the country. It then converts the country name's first
     * character with SystemUtils.toPinyin and keeps the first character of that result as the
     * first letter, so cities are lettered by country rather than by their own name.
     */
    public void setCountryName(String countryName) {
        this.countryName = countryName;
        setAreaBelong(countryName);
        if (!TextUtils.isEmpty(countryName)) {
            String pinyinName = SystemUtils.toPinyin(countryName.charAt(0));
            setFirstLetter(pinyinName.charAt(0));
        }
    }

    public String getContinentName() {
        return continentName;
    }

    public void setContinentName(String continentName) {
        this.continentName = continentName;
    }

    public char getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(char firstLetter) {
        this.firstLetter = firstLetter;
    }

    public static String getTableCreateSQL() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE IF NOT EXISTS").append(" ").append(TABLE_NAME).append(" ").append("(");
        buffer.append(IC_ITEM_ID).append(" ").append("INTEGER PRIMARY KEY");
        buffer.append(",");
        buffer.append(IC_ITEM_AREAID).append(" ").append("TEXT");
        buffer.append(",");
        buffer.append(IC_ITEM_CITYNAME).append(" ").append("TEXT");
        buffer.append(",");
        buffer.append(IC_ITEM_COUNTRYNAME).append(" ").append("TEXT");
        buffer.append(",");
        buffer.append(IC_ITEM_CONTINENTS).append(" ").append("TEXT");
        buffer.append(",");
        buffer.append(IC_ITEM_ENGLISH).append(" ").append("TEXT");
        buffer.append(",");
        buffer.append(IC_ITEM_PINYIN).append(" ").append("TEXT");
        buffer.append(")");
        return buffer.toString();
    }

    public static String getTableDropSQL() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("DROP TABLE IF EXISTS").append(" ").append(TABLE_NAME);
        return buffer.toString();
    }

    public static String getTableCountSQL() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT COUNT(*) FROM").append(" ").append(TABLE_NAME);
        return buffer.toString();
    }

    /**
     * Null, empty or * selects every column; any other text is used as given, optionally after
     * DISTINCT.
     */
    public static String getTableSelectSQL(String column, boolean distinct) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT ");
        if (distinct) {
            buffer.append(" DISTINCT ");
        }
        if (TextUtils.isEmpty(column) || column.equals("*")) {
            buffer.append("*");
        } else {
            buffer.append(column);
        }
        buffer.append(" FROM ").append(TABLE_NAME);
        return buffer.toString();
    }

    /**
     * 读数据库游标
     */
    public static InternationalCity parseInternationalCity(Cursor cursor) {
        // A null or closed cursor gives null; otherwise the current row is read, so the cursor
        // must already sit on a row. setCountryName fills the belong value and the first letter
        // too. International is set true and location false, while the town flag is not touched
        // here.
        InternationalCity city = null;
        if (cursor != null && !cursor.isClosed()) {
            int columnIndex_id = cursor.getColumnIndex(IC_ITEM_ID);
            int columnIndex_cityId = cursor.getColumnIndex(IC_ITEM_AREAID);
            int columnIndex_cityName = cursor.getColumnIndex(IC_ITEM_CITYNAME);
            int columnIndex_pinyin = cursor.getColumnIndex(IC_ITEM_PINYIN);
            int columnIndex_countryName = cursor.getColumnIndex(IC_ITEM_COUNTRYNAME);
            int columnIndex_continents = cursor.getColumnIndex(IC_ITEM_CONTINENTS);
            int columnIndex_english = cursor.getColumnIndex(IC_ITEM_ENGLISH);

            city = new InternationalCity();
            city.setId(cursor.getInt(columnIndex_id));
            city.setAreaId(cursor.getString(columnIndex_cityId));
            city.setAreaName(cursor.getString(columnIndex_cityName));
            city.setAreaPinyin(cursor.getString(columnIndex_pinyin));
            city.setCountryName(cursor.getString(columnIndex_countryName));
            city.setContinentName(cursor.getString(columnIndex_continents));
            city.setAreaEnglish(cursor.getString(columnIndex_english));
            city.setInternational(true);
            city.setLocation(false);
        }
        return city;
    }

    /**
     * 转换成数据库内容对象
     */
    public static ContentValues getInsertContentValues(String areaContinents, String areaCountry, String areaName, String areaId, String areaPinyin, String areaEnglish) {
        // No _id is put, so SQLite assigns it. Arguments come continent first, then country, name,
        // id, pinyin and English.
        ContentValues cvalues = new ContentValues();
        cvalues.put(IC_ITEM_AREAID, areaId);
        cvalues.put(IC_ITEM_CITYNAME, areaName);
        cvalues.put(IC_ITEM_PINYIN, areaPinyin);
        cvalues.put(IC_ITEM_COUNTRYNAME, areaCountry);
        cvalues.put(IC_ITEM_CONTINENTS, areaContinents);
        cvalues.put(IC_ITEM_ENGLISH, areaEnglish);
        return cvalues;
    }
}
