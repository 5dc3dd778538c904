/*
 * Loads the bundled city lists into the SQLite table "citys" and answers province, city, area and
 * keyword lookups against it. importCitys fills an empty table from citys.json, and importAddCitys
 * adds extra rows from add_citys.json once, guarded by a preference flag. Every query method asks
 * DomesticCity for its base SELECT text, appends a WHERE clause with bound arguments, and turns
 * rows into objects through DomesticCity.parseDomesticCity. All methods share the database handle
 * from WeatherDatabaseHelper.getInstance, and the lookups return empty lists or null rather than
 * throwing when input is empty or a query fails.
 */
package com.zalrevio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.DomesticCity;
import com.zalrevio.tools.FileUtils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.SystemUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomesticCityDbUtil {
    private static final String LOG_TAG = "DBDomesticCityUtil";
    
    /**
     * 导入国内城市json数据到数据库中
     */
    public static synchronized boolean importCitys(Context context) {
        // The import only runs into an empty table, so a second call after a successful import
        // returns false without reading the file again.
        if (getCityCount(context) > 0) {
            Log.w(LOG_TAG, "initDomesticCity failed, " +
                    "DomesticCity table in DB already has datas!");
            return false;
        }

        String content = FileUtils.readFile("citys.json", context);
         
        if (!TextUtils.isEmpty(content)) {
            try {
                // The expected shape is a root object keyed by province name, whose values are
                // objects keyed by city name, whose values are arrays of area objects with id,
                // zhongwen, pinyin and py fields.
                JSONObject root = new JSONObject(content.trim());
                Iterator<String> provinceIter = root.keys();
                String provinceName = "";
                
                SQLiteDatabase db = WeatherDatabaseHelper.getInstance(context);
                // All inserts share one transaction. An exception part way through skips
                // setTransactionSuccessful, so endTransaction rolls back every row and the table
                // stays empty for the next attempt.
                db.beginTransaction();
                try {
                    while (provinceIter.hasNext()) {
                        provinceName = (String)provinceIter.next();
                        JSONObject cityObj = SystemUtils.optJsonObject(root, provinceName);
                        
                        Iterator<String> cityIter = cityObj.keys();
                        String cityName = "";
                        
                        while (cityIter.hasNext()) {
                            cityName = (String) cityIter.next();
                            JSONArray areaArray = SystemUtils.optJsonArray(cityObj, cityName);
                            JSONObject areaItem = null;
                            
                            for (int i = 0; i < areaArray.length(); i++) {
                                areaItem = areaArray.optJSONObject(i);
                                // The first entry that is not an object ends the loop for this
                                // city only; the remaining cities and provinces are still
                                // imported.
                                if (null == areaItem) {
                                    break;
                                }
                                
                                String areaId = SystemUtils.optString(areaItem, "id");
                                String areaName = SystemUtils.optString(areaItem, "zhongwen");
                                String pinyin = SystemUtils.optString(areaItem, "pinyin");
                                String py = SystemUtils.optString(areaItem, "py");
                                
                                ContentValues contentValues = DomesticCity.getInsertContentValues(provinceName, 
                                        cityName, areaName, areaId, pinyin, py);
                                
                                // SQLiteDatabase.insert reports a failed row by returning -1
                                // rather than throwing, so such a row is skipped while the
                                // transaction still commits.
                                db.insert("citys", null, contentValues);
                            }
                        }
                    }
                    db.setTransactionSuccessful();
                    // Returning here still runs the finally block, whose endTransaction commits
                    // because the transaction was marked successful just before.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
             } catch (JSONException e) {
                 e.printStackTrace();
            }
        }
        // Reached when the file text is empty, the JSON does not parse, or the transaction failed.
        return false;
    }
    
    /**
     * 插入自定义的特殊字段
     */
    public static synchronized void importAddCitys(Context context) {
        // This import relies on the preference flag rather than on the row count, so it runs after
        // importCitys has already filled the table.
        boolean isImported = PreferenceHelper.getInstance(context).getBoolean("add_city_flag", false);
        if (isImported) return;
        
        String content = FileUtils.readFile("add_citys.json", context);
        if (!TextUtils.isEmpty(content)) {
            SQLiteDatabase db = WeatherDatabaseHelper.getInstance(context);
            db.beginTransaction();
            try {
                JSONArray json = new JSONArray(content.trim());
                
                for (int i = 0, length = json.length(); i < length; i++) {
                    // getJSONObject throws on an entry that is not an object, which rolls back the
                    // whole batch and leaves the flag false so the next call retries.
                    JSONObject obj = json.getJSONObject(i);
                    // Every extra id gets the "t1_" prefix; for example, an id of 101 is stored as
                    // t1_101.
                    String areaId = "t1_" + SystemUtils.optString(obj, "id");
                    String provinceName = SystemUtils.optString(obj, "adminArea_2345");
                    String cityName = SystemUtils.optString(obj, "locality_2345");
                    String areaName = SystemUtils.optString(obj, "accuName");
                    String pinyin = SystemUtils.optString(obj, "pinyin");
                    String py = SystemUtils.optString(obj, "py");
                    
                    ContentValues contentValues = DomesticCity.getInsertContentValues(provinceName, 
                            cityName, areaName, areaId, pinyin, py);
                    
                    db.insert("citys", null, contentValues);
                }
                // The flag is written only after every row has been inserted without an exception,
                // just before the transaction is marked successful.
                PreferenceHelper.getInstance(context).putBoolean("add_city_flag", true);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                 e.printStackTrace(); 
            } finally {
                db.endTransaction();
            }
        }
    }
    
    /**
     * Returns 0 for an empty table, a query that yields no row, or any error. importCitys reads
     * that 0 as permission to import.
     */
    public static int getCityCount(Context context) {
        Cursor cursor = null;
        int count = 0;
        String sql = DomesticCity.getTableCountSQL();
        try {
            SQLiteDatabase db = WeatherDatabaseHelper.getInstance(context);
            cursor = db.rawQuery(sql, null);
            // The count query yields a single row whose first column holds the number of rows.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
        return count;
    }
    
    public static ArrayList<String> getProvinceNames(Context context, boolean isNeedOrder) {
        Cursor cursor = null;
        ArrayList<String> provinceNames = new ArrayList<String>();
        // Builds the base SELECT for the provinceName column only, with the second argument passed
        // as true.
        String sql = DomesticCity.getTableSelectSQL("provinceName", true);
        try {
            SQLiteDatabase db = WeatherDatabaseHelper.getInstance(context);
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                provinceNames.add(cursor.getString(cursor.getColumnIndex("provinceName")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        if (isNeedOrder) {
            // A Collator for Locale.CHINA orders the Chinese names by that locale's collation
            // rather than by raw UTF-16 code order.
            Collections.sort(provinceNames, Collator.getInstance(Locale.CHINA));
            // If the sorted list has more than three names and ends with 重庆, that name is moved to
            // index 3. For example, [A, B, C, D, 重庆] becomes [A, B, C, 重庆, D].
            if (provinceNames.size() > 3 && "重庆".equals(provinceNames.get(provinceNames.size() - 1))) {
                provinceNames.remove(provinceNames.size() - 1);
                provinceNames.add(3, "重庆");
            }
        }
        return provinceNames;
    }
    
    public static ArrayList<String> getCityNames(Context context, String provinceName, boolean isNeedOrder) {
        Cursor cursor = null;
        ArrayList<String> cityNames = new ArrayList<String>();
        // An empty or null province returns an empty list without touching the database.
        if (TextUtils.isEmpty(provinceName)) {
            return cityNames;
        }
        String sql = DomesticCity.getTableSelectSQL("cityName", true);
        String whereSql = "WHERE " + "provinceName" + " = ?";
        StringBuffer sb = new StringBuffer();
        sb.append(sql).append(" ").append(whereSql);
        try {
            SQLiteDatabase db = WeatherDatabaseHelper.getInstance(context);
            // The province name is bound as a selection argument, so it is never spliced into the
            // SQL text.
            cursor = db.rawQuery(sb.toString(), new String[] {provinceName});
            while (cursor.moveToNext()) {
                cityNames.add(cursor.getString(cursor.getColumnIndex("cityName")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        
        if (isNeedOrder) {
            Collections.sort(cityNames, Collator.getInstance(Locale.CHINA));
        }
        return cityNames;
    }
    
    /**
     * Rows come back ordered by pinyin, but an area whose name equals the city name is moved to
     * the front. For example, a city X with areas a, X, b yields X, a, b.
     */
    public static ArrayList<BaseArea> getAreasByCity(Context context, String cityName) {
        Cursor cursor = null;
        ArrayList<BaseArea> baseAreas = new ArrayList<BaseArea>();
        if (TextUtils.isEmpty(cityName)) {
            return baseAreas;
        }
        String sql = DomesticCity.getTableSelectSQL("*", true);
        String whereSql = "WHERE " + "cityName" + " = ?";
        String sql0 = " ORDER BY " + "pinyin";
        StringBuffer sb = new StringBuffer();
        sb.append(sql).append(" ").append(whereSql).append(sql0);
        try {
            SQLiteDatabase db = WeatherDatabaseHelper.getInstance(context);
            cursor = db.rawQuery(sb.toString(), new String[] {cityName});
            DomesticCity baseArea = null;
            while (cursor.moveToNext()) {
                baseArea = DomesticCity.parseDomesticCity(cursor);
                if (baseArea != null) {
                    if (cityName.equals(baseArea.getAreaName())) {
                        baseAreas.add(0, baseArea);
                    } else {
                        baseAreas.add(baseArea);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return baseAreas;
    }
    
    public static ArrayList<DomesticCity> getAreasByCityAndProvince(Context context,
                String provinceName, String cityName) {
        
        Cursor cursor = null;
        ArrayList<DomesticCity> baseAreas = new ArrayList<DomesticCity>();
        // The lookup is skipped only when both names are empty. If just one is empty, the query
        // still runs and matches on the empty value.
        if (TextUtils.isEmpty(cityName) && TextUtils.isEmpty(provinceName)) {
            return baseAreas;
        }
        String sql = DomesticCity.getTableSelectSQL("*", true);
        String whereSql = "WHERE " + "cityName" + " = ?";
        whereSql += " AND " + "provinceName" + " = ?";
        String sql0 = " ORDER BY " + "pinyin";
        StringBuffer sb = new StringBuffer();
        sb.append(sql).append(" ").append(whereSql).append(sql0);
        try {
            SQLiteDatabase db = WeatherDatabaseHelper.getInstance(context);
            cursor = db.rawQuery(sb.toString(),
                    new String[] {String.valueOf(cityName), String.valueOf(provinceName)});
            DomesticCity baseArea = null;
            while (cursor.moveToNext()) {
                baseArea = DomesticCity.parseDomesticCity(cursor);
                if (baseArea != null) {
                    // As in getAreasByCity, an area named like its city is put first and the rest
                    // keep their pinyin order.
                    if (cityName.equals(baseArea.getAreaName())) {
                        baseAreas.add(0, baseArea);
                    } else {
                        baseAreas.add(baseArea);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return baseAreas;
    }
    
    /**
     * fieldName is spliced directly into the SQL, so it must be a column name; both callers pass
     * fixed column names. Only the first matching row is parsed. The method returns null when an
     * argument is empty, nothing matches, or the query fails.
     */
    private static DomesticCity queryCity(Context context, String fieldName, String fieldValue) {
        DomesticCity city = null;
        if (TextUtils.isEmpty(fieldName) || TextUtils.isEmpty(fieldValue)) {
            return city;
        }
        String sql = DomesticCity.getTableSelectSQL("*", true);
        String whereSql = "WHERE " + fieldName + " = ?";
        StringBuffer sb = new StringBuffer();
        sb.append(sql).append(" ").append(whereSql);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = WeatherDatabaseHelper.getInstance(context);
            cursor = db.rawQuery(sb.toString(), new String[] {fieldValue});
            if (cursor.moveToNext()) {
                city = DomesticCity.parseDomesticCity(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return city;
    }
    
    public static DomesticCity getCityByAreaName(Context context, String areaName) {
        return queryCity(context, "areaName", areaName);
    }
    
    public static DomesticCity getCityByAreaId(Context context, String areaId) {
        return queryCity(context, "areaId", areaId);
    }
    
    /**
     * Compares the argument with a fixed set of place names; an empty or null argument gives
     * false. searchAreas calls it with the search keyword.
     */
    public static boolean isMunicipality(String areaId) {
        return !TextUtils.isEmpty(areaId) && (areaId.equals("上海") 
                || areaId.equals("北京") || areaId.equals("重庆") 
                || areaId.equals("天津") || areaId.equals("澳门") || areaId.equals("香港") || areaId.equals("澳门"));
    }
    
    /**
     * 根据areaId 获取其所在省份下的所有地区
     * @param areaId
     * @return List<DomesticCity> 
     */
    public static List<DomesticCity> getCitiesByAreaId(Context context, String areaId) {
        Cursor cursor = null;
        List<DomesticCity> cityList = new ArrayList<DomesticCity>();
        
        if (TextUtils.isEmpty(areaId)) return cityList;
        
        StringBuffer sb = new StringBuffer();
        // The outer query selects every row whose provinceName equals the result of a subquery
        // that looks up the province of the row with the given areaId. For example, an id
        // belonging to a row in province P returns all of P's areas.
        sb.append(DomesticCity.getTableSelectSQL("*", true)).append(" WHERE ")
            .append("provinceName").append(" = ").append("(")
            .append(DomesticCity.getTableSelectSQL("provinceName", true));
        sb.append(" WHERE ").append("areaId").append(" = ?");
        // If no row has that areaId, the subquery yields NULL, and "= NULL" matches nothing, so
        // the list comes back empty. If several rows match, SQLite uses the first row of the
        // subquery.
        sb.append(")");
        
        try {
            
            SQLiteDatabase db = WeatherDatabaseHelper.getInstance(context);
            cursor = db.rawQuery(sb.toString(), new String[] {areaId});
            DomesticCity city = null;
            Log.e("devlog", "count="+cursor.getCount());
            while (cursor.moveToNext()) {
                city = DomesticCity.parseDomesticCity(cursor);
                if (null != city) cityList.add(city);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return cityList;
    }
    
    public static List<BaseArea> searchAreas(Context context, String keyword, 
            int count) {
        // A bare % or _ is rejected because, once a trailing % is added, it would match every row.
        if (TextUtils.isEmpty(keyword) || keyword.trim().equals("%")
                || keyword.trim().equals("_")) {
            return new ArrayList<BaseArea>();
        }
        // A count of zero or less falls back to a limit of 50 rows.
        if (count <= 0) {
            count = 50;
        }
        Cursor cursor = null;
        List<BaseArea> baseAreas = new ArrayList<BaseArea>();
        StringBuffer sb = new StringBuffer();
        sb.append(DomesticCity.getTableSelectSQL("*", true)).append(" WHERE ");
        // A row matches when its areaName or pinyin starts with the keyword (SQLite LIKE ignores
        // ASCII case), or when provinceName equals the keyword exactly and the condition below
        // holds.
        sb.append("areaName").append(" LIKE ?");
        sb.append(" OR ");
        sb.append("pinyin").append(" LIKE ?");
        sb.append(" OR (");
        sb.append("provinceName").append(" = ?");
        sb.append(" AND ");
        
        // 城市名就是地市名，说明可能是直辖市
        if (isMunicipality(keyword)) {
            sb.append("provinceName").append(" = ").append("cityName");
        } else {
            sb.append("areaName").append(" = ").append("cityName");
        }
        sb.append(")");
        sb.append(" ORDER BY ").append("pinyin");
        // The limit applies before duplicates are dropped below, so fewer than count results may
        // come back.
        sb.append(" LIMIT ").append(count).append(" OFFSET 0");
        
        DomesticCity baseArea = null;
        List<String> areaNames = new ArrayList<String>();
        try {
            SQLiteDatabase db = WeatherDatabaseHelper.getInstance(context);
            cursor = db.rawQuery(sb.toString(),
                    new String[] {keyword + "%", keyword + "%", keyword});
            
            while (cursor.moveToNext()) {
                baseArea = DomesticCity.parseDomesticCity(cursor);
                if (baseArea != null) {
                    //排除相同的搜索结果的干扰
                    if (areaNames.contains(baseArea.getAreaId())) {
                        continue;
                    }
                    
                    // An area named like its own province goes to the front of both lists, so, for
                    // example, a search for 北京 lists the 北京 area first.
                    if (baseArea.getAreaName().equals(baseArea.getProvinceName())) {
                        areaNames.add(0, baseArea.getAreaId());
                        baseAreas.add(0, baseArea);
                    } else {
                        areaNames.add(baseArea.getAreaId());
                        baseAreas.add(baseArea);
                    }
                    
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Unlike the other lookups, the cursor is null-checked before closing because a failed
            // rawQuery leaves it unset.
            if (cursor != null) {
                cursor.close();
            }
        }
        return baseAreas;
    }
    
    /**
     * Deletes every row of the table on the given handle. getCityCount then returns 0, so
     * importCitys will load again, while the add_city_flag preference is left as it was.
     */
    public static void clearCitys(SQLiteDatabase db, Context context) {
        db.delete("citys", null, null);
    }
    
}
