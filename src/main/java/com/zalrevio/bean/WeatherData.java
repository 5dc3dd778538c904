/*
 * Caches one raw weather payload per area in the SQLite table weather_data. Static helpers build
 * the SQL text to create, drop, count, select and delete, plus the ContentValues for an insert,
 * and parseWeatherData maps a row back. getInsertContentValues wraps the payload in CDATA markers
 * and setWeatherData strips them, so a cursor row read back returns the text that was written.
 */
package com.zalrevio.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

public class WeatherData {

	public static final String TABLE_NAME = "weather_data";

	public static final String WD_ITEM_ID = "_id";
	public static final String WD_ITEM_AREAID = "areaId";
	public static final String WD_ITEM_WEATHERDATA = "weatherData";

	private int _id;
	private String areaId;
	private String weatherData;

	public int getId() {
		return _id;
	}

	public void setId(int id) {
		this._id = id;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getWeatherData() {
		return weatherData;
	}

	public void setWeatherData(String weatherData) {
		// replace removes every occurrence of each marker anywhere in the text, not just the outer
		// pair. Null or empty input is stored unchanged.
		if (!TextUtils.isEmpty(weatherData)) {
			weatherData = weatherData.replace("<![CDATA[", "").replace("]]>", "");
		}
		this.weatherData = weatherData;
	}

    /**
     * 表创建SQL
     */
    public static String getTableCreateSQL() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE IF NOT EXISTS").append(" ").append(TABLE_NAME).append(" ");//表创建
        buffer.append("(");//参数开始
        // An INTEGER PRIMARY KEY column is SQLite's rowid alias, so it gets a value on insert;
        // getInsertContentValues therefore leaves it out.
        buffer.append(WD_ITEM_ID).append(" ").append("INTEGER PRIMARY KEY").append(",");//主键ID
        // With INTEGER affinity, SQLite stores a numeric-looking areaId text as an integer, and
        // getString reads it back as text.
        buffer.append(WD_ITEM_AREAID).append(" ").append("INTEGER").append(",");//areaId
        buffer.append(WD_ITEM_WEATHERDATA).append(" ").append("TEXT");//weatherData
        buffer.append(")");//参数结束
        return buffer.toString();
    }

    /**
     * 表删除SQL
     */
    public static String getTableDropSQL() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("DROP TABLE IF EXISTS").append(" ").append(TABLE_NAME);//表删除
        return buffer.toString();
    }

    /**
     * 表计数SQL
     */
    public static String getTableCountSQL() {
        StringBuffer buffer = new StringBuffer();
        // The query returns one row with one column, the row count.
        buffer.append("SELECT COUNT(*) FROM").append(" ").append(TABLE_NAME);//表计数
        return buffer.toString();
    }

    /**
     * 表查询SQL
     * @param key 主键
     * @param value 主键值
     */
    public static String getTableSelectSQL(String key,String value) {
		// The key is inserted as given, so it must be a column name such as WD_ITEM_AREAID. The
		// value is quoted with single quotes doubled: O'x becomes 'O''x', and a null value becomes
		// the text null.
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT * FROM ").append(TABLE_NAME).append(" ");//表查询
		// 单引号转义，防止值中断SQL字符串
		buffer.append("WHERE ").append(key).append(" = ").append("'").append(String.valueOf(value).replace("'", "''")).append("'");//关键词
		return buffer.toString();
    }

    /**
     * 表删除SQL
     * @param key 主键
     * @param value 主键值
     */
    public static String getTableDeleteSQL(String key,String value) {
		// Uses the same WHERE clause as getTableSelectSQL, so it removes exactly the rows that the
		// select would return.
		StringBuffer buffer = new StringBuffer();
		buffer.append("DELETE FROM ").append(TABLE_NAME).append(" ");//表删除
		// 单引号转义，防止值中断SQL字符串
		buffer.append("WHERE ").append(key).append(" = ").append("'").append(String.valueOf(value).replace("'", "''")).append("'");//关键词
		return buffer.toString();
    }

    public static ContentValues getInsertContentValues(String areaId,String weatherData) {
    	ContentValues values = new ContentValues();
    	values.put(WD_ITEM_AREAID,areaId);
    	// A null payload is concatenated as the text null between the markers, and setWeatherData
    	// returns it later as "null".
    	values.put(WD_ITEM_WEATHERDATA,"<![CDATA["+weatherData+"]]>");
    	return values;
    }

    public static WeatherData parseWeatherData(Cursor cursor) {
    	// Reads only the cursor's current row, so the caller must position the cursor first.
    	if (cursor == null || cursor.isClosed()) {
    		return null;
    	}
    	WeatherData weatherData = null;
    	int ID = cursor.getColumnIndex(WD_ITEM_ID);
		int AREAID = cursor.getColumnIndex(WD_ITEM_AREAID);
		int WEATHERDATA = cursor.getColumnIndex(WD_ITEM_WEATHERDATA);

		weatherData = new WeatherData();
		weatherData.setId(cursor.getInt(ID));
		weatherData.setAreaId(cursor.getString(AREAID));
		// Passing through the setter strips the CDATA markers added at insert time.
		weatherData.setWeatherData(cursor.getString(WEATHERDATA));
    	return weatherData;
    }
}
