/*
 * Models a city with its own, city and province names, and maps it to and from one SQLite table.
 * The static methods return the create, drop, count and select statements as plain strings.
 * getInsertContentValues turns raw strings into a row, and parseDomesticCity reads the cursor's
 * current row back into an object, keeping the py column as the prefix letter. getShareAddress
 * builds a share link from the area id, the real area id and the pinyin, choosing the page by
 * model number.
 */
package com.zalrevio.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * <p>
 * 功能描述：国内城市类
 */
public class DomesticCity extends BaseArea {

    public static final String TABLE_NAME = "citys";

    /**
     * Column names are used by the create SQL, the cursor parser and the insert values alike; an
     * existing table keeps its old columns, because the create statement uses IF NOT EXISTS.
     */
    public static final String DC_ITEM_ID = "_id";
    public static final String DC_ITEM_AREAID = "areaId";
    public static final String DC_ITEM_PINYIN = "pinyin";
    public static final String DC_ITEM_PY = "py";
    public static final String DC_ITEM_AREANAME = "areaName";

    public static final String DC_ITEM_CITYNAME = "cityName";
    public static final String DC_ITEM_PROVINCENAME = "provinceName";

    private String prefixLetter = null;// 首字母
    private String cityName = null;// 归属市名
    private String provinceName = null;// 归属省份

    public String getPrefixLetter() {
        return prefixLetter;
    }

    public void setPrefixLetter(String firstLetter) {
        this.prefixLetter = firstLetter;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
        // The province also becomes the inherited belong value, so after parsing, a city's belong
        // value equals its province name.
        setAreaBelong(provinceName);
    }

    @Override
    public String getShareAddress(int modelNum) {

        // The town test looks at the raw id from getAreaId, while every link below embeds
        // getRealAreaId instead.
        String areaIdString = getAreaId();
        boolean isTown = false;

        // Ids with the t1_ prefix count as towns; a null or empty id stays non-town.
        if (!TextUtils.isEmpty(areaIdString) && areaIdString.startsWith("t1_")) {
            isTown = true;
        }

        String url = "";

        // Model numbers 1, 2, 3, 5, 6 and 7 each pick a fixed page keyed by the real area id. Any
        // other number, 4 included, falls to the default branch, the only one where the town flag
        // matters.
        switch (modelNum) {
            case 1:
                url = String.format("http://wap.weather.example/air-%s.htm?f=share", getRealAreaId());
                break;
            case 2:
                url = String.format("http://wap.weather.example/air-rank.htm?cityid=%s&f=share", getRealAreaId());
                break;
            case 3:
                url = String.format("http://wap.weather.example/alarm-%s.htm", getRealAreaId());
                break;
            case 5:
                url = String.format("http://wap.weather.example/24hour-%s.htm?f=share", getRealAreaId());
                break;
            case 6:
                url = String.format("http://wap.weather.example/tomorrow-%s.htm?f=share", getRealAreaId());
                break;
            case 7:
                url = String.format("http://wap.weather.example/air-rank-rev.htm?cityid=%s&f=share", getRealAreaId());
                break;
            default:
                if (isTown) {
                    url = "http://wap.weather.example";
                } else {
                    String value;
                    // Two specific area ids get fixed path names in place of their stored pinyin;
                    // every other id uses getAreaPinyin.
                    if ("60863".equals(areaIdString)) {
                        value = "xingzi";
                    } else if ("60862".equals(areaIdString)) {
                        value = "lushan";
                    } else {
                        value = getAreaPinyin();
                    }
                    // The path is the chosen name, a hyphen, then the real id: with name p and id
                    // r the page is p-r.htm with the share flag. A null pinyin is formatted as the
                    // text null.
                    url = String.format("http://wap.weather.example/%1s-%2s.htm?f=share", value,
                            getRealAreaId());
                }
                break;
        }
        return url;
    }

    /**
     * _id is INTEGER PRIMARY KEY, so SQLite fills it in when an insert leaves it out; the other
     * six columns are TEXT.
     */
    public static String getTableCreateSQL() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE IF NOT EXISTS").append(" ").append(TABLE_NAME).append(" ").append("(");
        buffer.append(DC_ITEM_ID).append(" ").append("INTEGER PRIMARY KEY");
        buffer.append(",");
        buffer.append(DC_ITEM_AREAID).append(" ").append("TEXT");
        buffer.append(",");
        buffer.append(DC_ITEM_PINYIN).append(" ").append("TEXT");
        buffer.append(",");
        buffer.append(DC_ITEM_PY).append(" ").append("TEXT");
        buffer.append(",");
        buffer.append(DC_ITEM_AREANAME).append(" ").append("TEXT");
        buffer.append(",");
        buffer.append(DC_ITEM_CITYNAME).append(" ").append("TEXT");
        buffer.append(",");
        buffer.append(DC_ITEM_PROVINCENAME).append(" ").append("TEXT");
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
     * A null or empty column, or *, selects every column; anything else is pasted in as written.
     * With distinct set, column py gives SELECT  DISTINCT py FROM citys.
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
    public static DomesticCity parseDomesticCity(Cursor cursor) {
        // A null or closed cursor gives null; otherwise the row the cursor currently points at is
        // read, so the caller must have moved it onto a row first. The international, location and
        // town flags are always set to false, since this table stores none of them.
        DomesticCity city = null;
        if (cursor != null && !cursor.isClosed()) {
            int columnIndex_id = cursor.getColumnIndex(DC_ITEM_ID);
            int columnIndex_areaId = cursor.getColumnIndex(DC_ITEM_AREAID);
            int columnIndex_pinyin = cursor.getColumnIndex(DC_ITEM_PINYIN);
            int columnIndex_py = cursor.getColumnIndex(DC_ITEM_PY);
            int columnIndex_areaName = cursor.getColumnIndex(DC_ITEM_AREANAME);
            int columnIndex_cityName = cursor.getColumnIndex(DC_ITEM_CITYNAME);
            int columnIndex_provinceName = cursor.getColumnIndex(DC_ITEM_PROVINCENAME);

            city = new DomesticCity();
            city.setId(cursor.getInt(columnIndex_id));
            city.setAreaId(cursor.getString(columnIndex_areaId));
            city.setAreaPinyin(cursor.getString(columnIndex_pinyin));
            city.setPrefixLetter(cursor.getString(columnIndex_py));
            city.setAreaName(cursor.getString(columnIndex_areaName));
            city.setCityName(cursor.getString(columnIndex_cityName));
            city.setProvinceName(cursor.getString(columnIndex_provinceName));
            city.setInternational(false);
            city.setLocation(false);
            city.setTown(false);
        }
        return city;
    }

    /**
     * 转换成数据库内容对象
     */
    public static ContentValues getInsertContentValues(String areaprovince, String areaCity, String areaName, String areaId, String areaPinyin, String areaPY) {
        // _id is left out so SQLite assigns it. Arguments arrive province first, then city, area
        // name, id, pinyin and py, which differs from the table's column order.
        ContentValues cvalues = new ContentValues();
        cvalues.put(DC_ITEM_AREAID, areaId);
        cvalues.put(DC_ITEM_PINYIN, areaPinyin);
        cvalues.put(DC_ITEM_PY, areaPY);
        cvalues.put(DC_ITEM_AREANAME, areaName);
        cvalues.put(DC_ITEM_CITYNAME, areaCity);
        cvalues.put(DC_ITEM_PROVINCENAME, areaprovince);
        return cvalues;
    }
}
