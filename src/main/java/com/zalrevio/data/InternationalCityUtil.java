/*
 * Keeps a table of international cities in the shared weather database. A one-time import fills
 * the internal_citys table from a bundled JSON document, nested as continent, then country, then a
 * list of city objects. The query methods read that table back by continent, country, name, id or
 * search prefix. Every method reaches the database through WeatherDatabaseHelper.getInstance, so
 * lookups find nothing until the import has run. Query failures are caught and become empty lists,
 * null or zero rather than exceptions.
 */
package com.zalrevio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.InternationalCity;
import com.zalrevio.tools.FileUtils;
import com.zalrevio.tools.SystemUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InternationalCityUtil {

    private static final String TAG = "DBInternationalCityUtil";


    /**
     * 从 internal_citys.json 导入国际城市数据, 表中已有数据时不导入
     */
    public static synchronized boolean importInternationalCities(Context context) {
        // This guard makes the import run once. A later call sees a non-zero count and returns
        // false without touching the table. getCountry also returns 0 when its query fails, so a
        // failed count lets the import proceed.
        if (getCityCount(context) > 0) {
            Log.w(TAG, "initDomesticCity failed, InternationalCity table in DB already has datas!");
            return false;
        }

        String citysJson = FileUtils.readText("internal_citys.json" ,context);
        // A missing or empty asset returns false before the database is opened.
        if (TextUtils.isEmpty(citysJson)) {
            return false;
        }

        try {
            // The outer try catches parse errors in the whole document. The inner try below covers
            // only the work done inside the transaction.
            JSONObject cityJson = new JSONObject(citysJson.trim());
            Iterator<String> continentsIterator = cityJson.keys();

            SQLiteDatabase db = WeatherDatabaseHelper.getInstance(context);
            // All inserts share one transaction. If any city object lacks one of the four keys
            // read with getString, an exception skips setTransactionSuccessful, and endTransaction
            // rolls back every row inserted so far, which leaves the table empty for a retry.
            db.beginTransaction();
            try {
                while (continentsIterator.hasNext()) {
                    String continent = continentsIterator.next();
                    // Each continent key is stored as that row's continent value, and each country
                    // key below as its country value.
                    JSONObject continentJson = SystemUtils.optJsonObject(cityJson ,continent);

                    Iterator<String> countrysIterator = continentJson.keys();
                    while (countrysIterator.hasNext()) {
                        String country = countrysIterator.next();
                        JSONArray countryCitysJson = SystemUtils.optJsonArray(continentJson ,country);
                        int countryCitysNum = countryCitysJson.length();
                        for (int i = 0 ; i < countryCitysNum ; i++) {
                            JSONObject countryCityJson = countryCitysJson.optJSONObject(i);
                            String cityId = countryCityJson.getString("id");
                            String cityName = countryCityJson.getString("name");
                            String cityPy = countryCityJson.getString("pinyin");
                            String cityEnglishName = countryCityJson.getString("english");

                            ContentValues cv = InternationalCity.getInsertContentValues(continent, country, cityName, cityId, cityPy, cityEnglishName);
                            db.insert("internal_citys" ,null ,cv);
                        }
                    }
                }

                // The return inside the try still runs the finally block, so endTransaction
                // commits before true reaches the caller.
                db.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Reads the single integer column of the table's count query. An empty cursor or any exception
     * leaves count at 0, so callers cannot tell an empty table from a failed query.
     */
    public static int getCityCount(Context context) {
        Cursor cursor = null;
        int count = 0;
        String sql = InternationalCity.getTableCountSQL();
        try {
            cursor = WeatherDatabaseHelper.getInstance(context).rawQuery(sql, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            //ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 从国际城市表中获取五大洲的数据
     */
    public static List<String> getContinents(Context context) {
        Cursor cursor = null;
        List<String> continents = new ArrayList<>();
        String sql = InternationalCity.getTableSelectSQL("continents", true);
        try {
            cursor = WeatherDatabaseHelper.getInstance(context).rawQuery(sql, null);
            // If rawQuery throws, cursor stays null. The close in finally has its own try so that
            // this case does not escape the method.
            while (cursor.moveToNext()) {
                String continent = cursor.getString(cursor.getColumnIndex("continents"));
                continents.add(continent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Exception e1) {}
        }

        return continents;
    }


    /**
     *根据洲获取国家的数据
     * @param continent 洲的名称
     */
    public static ArrayList<String> getCountryNames(Context context ,String continent) {
        Cursor cursor = null;
        ArrayList<String> countryNames = new ArrayList<>();

        // A null or empty continent returns an empty list without querying.
        if (!TextUtils.isEmpty(continent)) {

            String selectSql = InternationalCity.getTableSelectSQL("countryName" ,true);
            String whereSql = "WHERE continents = ?";
            // The continent is bound as a parameter, not concatenated into the SQL text.
            String sql = selectSql + " " + whereSql;
            try {
                cursor = WeatherDatabaseHelper.getInstance(context).rawQuery(sql, new String[]{continent});
                while (cursor.moveToNext()) {
                    String countryName = cursor.getString(cursor.getColumnIndex("countryName"));
                    countryNames.add(countryName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {}
            }
        }

        return countryNames;
    }


    public static ArrayList<InternationalCity> getCitiesByCountry(Context context ,String country) {
        Cursor cursor = null;
        ArrayList<InternationalCity> cities = new ArrayList<>();

        if (!TextUtils.isEmpty(country)) {

            String selectSql = InternationalCity.getTableSelectSQL("*" ,true);
            String whereSql = "WHERE countryName = ?";
            String sql = selectSql + " " + whereSql;
            // Cities of one country come back sorted by the pinyin column. For example, 'aoman' is
            // listed before 'bali'.
            String orderBy = sql + " ORDER BY pinyin";
            try {
                cursor = WeatherDatabaseHelper.getInstance(context).rawQuery(orderBy, new String[]{country});
                while (cursor.moveToNext()) {
                    InternationalCity city = InternationalCity.parseInternationalCity(cursor);
                    cities.add(city);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {}
            }
        }

        return cities;
    }


    /**
     * Shared lookup behind getCityByName and getCityById, and it only ever returns the first
     * matching row. It returns null when either argument is empty, nothing matches or the query
     * fails. filedName is concatenated into the SQL text, so it must be a column name of the
     * table; only filedValue is bound.
     */
    private static InternationalCity findCityByField(Context context, String filedName, String filedValue) {
        if (TextUtils.isEmpty(filedName) || TextUtils.isEmpty(filedValue)) {
            return null;
        }

        Cursor cursor = null;
        InternationalCity city = null;
        String selectSql = InternationalCity.getTableSelectSQL("*" ,true);
        String whereSql = "WHERE " + filedName + " = ?";
        String sql = selectSql + " " + whereSql;
        try {
            cursor = WeatherDatabaseHelper.getInstance(context).rawQuery(sql, new String[]{filedValue});
            if(cursor.moveToNext()) {
                city = InternationalCity.parseInternationalCity(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {}
        }

        return city;
    }

    public static InternationalCity getCityByName(Context context ,String cityName) {
        return findCityByField(context, "cityName", cityName);

    }

    public static InternationalCity getCityById(Context context ,String cityId) {
        return findCityByField(context ,"cityId" ,cityId);
    }

    /**
     * 搜索国际城市
     *
     * @param cityKey       搜索关键词
     * @param searchCount   每页搜索结果数目
     */
    public static List<BaseArea> searchCities(Context context ,String cityKey, int searchCount) {
        // A key that is only a LIKE wildcard is rejected, because once the trailing % is appended
        // it would match every row. For example, '%' would become '%%'.
        if (TextUtils.isEmpty(cityKey) || cityKey.trim().equals("%") || cityKey.trim().equals("_")) {
            return new ArrayList<>();
        }

        // A non-positive page size falls back to 50, so a searchCount of 0 or -1 still returns up
        // to 50 rows.
        int count = searchCount <= 0 ? 50 : searchCount;

        StringBuffer sql = new StringBuffer();
        sql.append(InternationalCity.getTableSelectSQL("*", true));
        sql.append(" WHERE ");
        sql.append("cityName").append(" LIKE ?");
        sql.append(" OR ");
        sql.append("pinyin").append(" LIKE ?");
        sql.append(" OR ");
        sql.append("english").append(" LIKE ?");
        sql.append(" LIMIT ").append(count).append(" OFFSET 0");

        String command = sql.toString();
        // Prefix match. The key 'bei' becomes 'bei%' and is bound to all three placeholders, which
        // matches rows whose cityName, pinyin or english value starts with 'bei'.
        String likeArg = cityKey + "%";
        Cursor cursor = null;
        List<BaseArea> searchResultCitys = new ArrayList<>();
        List<String> searchcityIds = new ArrayList<>();

        try {
            cursor = WeatherDatabaseHelper.getInstance(context).rawQuery(command, new String[]{likeArg, likeArg, likeArg});
            while (cursor.moveToNext()) {
                InternationalCity city = InternationalCity.parseInternationalCity(cursor);
                // Skips null rows and any city whose area id has already been added, so a
                // duplicated row appears once. The LIMIT is applied in SQL before this filter, so
                // skipped duplicates can leave fewer than count results.
                if (city != null && searchcityIds.contains(city.getAreaId()) || city == null) {
                    continue;
                }
                searchcityIds.add(city.getAreaId());
                searchResultCitys.add(city);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return searchResultCitys;
    }


    /**
     * Checks existence by cityId with a bound parameter. A failed query counts as not existing.
     */
    public static boolean isCityExists(Context context ,String cityId) {
        boolean isExist = false;
        Cursor c = null;
        try {
            String sql = "select * from internal_citys where cityId=?";
            c = WeatherDatabaseHelper.getInstance(context).rawQuery(sql, new String[]{cityId});
            if (c != null && c.getCount() > 0) {
                isExist = true;
            }
        } catch (Exception e) {
            //ignore
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return isExist;
    }


    /**
     * Deletes every row through the given handle. The context argument is not used.
     */
    public static void clearCities(SQLiteDatabase db ,Context context) {
        db.delete("internal_citys" ,null ,null);
    }

}
