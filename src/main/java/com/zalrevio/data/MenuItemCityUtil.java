/*
 * Keeps the saved city list in the menu_citys table of the database returned by
 * WeatherDatabaseHelper.getInstance, and offers counts, lookups, inserts, deletes and flag updates
 * on it. The location flag is stored as "yes"/"no" and the default flag as "1"/"0", and the lookup
 * and update methods match on exactly those strings. setLocationCity and setDefaultCity first
 * clear the flag on every flagged row and then set it on one area id. New cities enter through
 * addCity, which resolves the full area record by its kind, then through insertCity, which inserts
 * the row if it is absent and then fixes the location and default flags. migrateFromLegacyDb
 * copies rows from an older database file only while the current table is empty.
 */
package com.zalrevio.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.tools.PreferenceHelper;

import java.io.File;
import java.util.ArrayList;

public class MenuItemCityUtil
{
  private static final String TAG = "DBMenuItemCityUtil";
  
  /**
   * Copies the cities of the legacy weather.db into the current database.
   * Returns false only when a migration was attempted.
   */
  public static boolean migrateFromLegacyDb(Context context)
  {
    // countCities also returns 0 when its query fails, so a failed count still lets the migration
    // proceed.
    if (countCities(context) > 0) {
      Log.i(TAG, "refactor canceled, MenuItemCity table in DB already has datas!");
      return true;
    }
    File databasePath = context.getDatabasePath("weather.db");
    if (!databasePath.exists()) {
      return true;
    }
    SQLiteDatabase database = WeatherDatabaseHelper.getInstance(context);
    // All copied rows commit together: if any insert throws, setTransactionSuccessful is skipped
    // and endTransaction rolls every copied row back.
    database.beginTransaction();
    SQLiteDatabase legacyDatabase = null;
    Cursor cursor = null;
    try
    {
      legacyDatabase = context.openOrCreateDatabase(databasePath.getAbsolutePath(), 0, null);
      cursor = legacyDatabase.rawQuery("select * from menu_citys", null);
      // Legacy column names are reused as keys, so the current table needs a column for each name
      // from index 1 on, or insertOrThrow throws and the whole copy is rolled back.
      String[] columnNames = cursor.getColumnNames();
      while (cursor.moveToNext())
      {
        int length = columnNames.length;
        ContentValues values = new ContentValues();
        // column 0 is skipped; the international flag is normalized to "1" / "0"
        for (int i = 1; i < length; i++)
        {
          if ("international".equals(columnNames[i]))
          {
            String flag = cursor.getString(i);
            // "1", "yes" and "true" become "1"; anything else, including "no" or a null cell,
            // becomes "0".
            if (!"1".equals(flag) && !"yes".equals(flag) && !"true".equals(flag)) {
              values.put(columnNames[i], "0");
            } else {
              values.put(columnNames[i], "1");
            }
          }
          else
          {
            values.put(columnNames[i], cursor.getString(i));
          }
        }
        database.insertOrThrow("menu_citys", null, values);
      }
      // The legacy table is emptied only after every row has been inserted, and this delete is not
      // part of the current database's transaction.
      legacyDatabase.delete("menu_citys", null, null);
      database.setTransactionSuccessful();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // This commits only if setTransactionSuccessful was reached; otherwise the copied rows are
      // discarded.
      database.endTransaction();
      if (cursor != null) {
        try
        {
          cursor.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      if (legacyDatabase != null) {
        try
        {
          legacyDatabase.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    // Returns false whether the copy succeeded or failed with a caught exception.
    return false;
  }
  
  /**
   * Reads the first column of the first row of MenuItemCity's count query, and yields 0 on an
   * empty cursor or any exception.
   */
  public static int countCities(Context context)
  {
    Cursor cursor = null;
    int count = 0;
    try
    {
      String tableCountSQL = MenuItemCity.getTableCountSQL();
      cursor = WeatherDatabaseHelper.getInstance(context).rawQuery(tableCountSQL, null);
      if ((cursor != null) && (cursor.getCount() > 0))
      {
        cursor.moveToFirst();
        count = cursor.getInt(0);
      }
    }
    catch (Exception e)
    {
      return count;
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return count;
  }
  
  /**
   * Builds the list in table order but moves each location row to index 0. If two rows had the
   * location flag, the one read later would end up first. A query error returns whatever was read
   * before it.
   */
  public static ArrayList<MenuItemCity> getCityList(Context context, boolean excludeInternational)
  {
    Cursor cursor = null;
    ArrayList<MenuItemCity> list = new ArrayList<>();
    try
    {
      String tableSelectSQL = MenuItemCity.getTableSelectSQL("*", true);
      cursor = WeatherDatabaseHelper.getInstance(context).rawQuery(tableSelectSQL, null);
      while (cursor.moveToNext())
      {
        MenuItemCity city = MenuItemCity.parseMenuItemCity(cursor);
        if ((excludeInternational) && (city.isInternational())) {
          continue;
        }
        // the location city is always listed first
        if (city.isLocation()) {
          list.add(0, city);
        } else {
          list.add(city);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        cursor.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return list;
  }
  
  /**
   * Counts rows whose international value is not "1", "true" or "yes", the same set the migration
   * maps to "1". In SQL, a NULL international value makes NOT IN yield NULL, so such rows are not
   * counted. Any error gives false.
   */
  public static boolean hasDomesticCities(Context context)
  {
    Cursor cursor = null;
    int count = 0;
    try
    {
      String sql = MenuItemCity.getTableCountSQL() + " WHERE international NOT IN (\"1\", \"true\", \"yes\")";
      cursor = WeatherDatabaseHelper.getInstance(context).rawQuery(sql, null);
      if ((cursor != null) && (cursor.getCount() > 0))
      {
        cursor.moveToFirst();
        count = cursor.getInt(0);
      }
    }
    catch (Exception e)
    {
      count = 0;
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return count > 0;
  }
  
  /**
   * Returns null without querying when either argument is empty. The value is bound as a
   * parameter, and only the first matching row is parsed. Query errors also return null.
   */
  private static MenuItemCity findCityByColumn(Context context, String column, String value)
  {
    if ((TextUtils.isEmpty(column)) || (TextUtils.isEmpty(value))) {
      return null;
    }
    MenuItemCity city = null;
    Cursor cursor = null;
    try
    {
      String tableSelectSQL = MenuItemCity.getTableSelectSQL("*", true);
      String where = "WHERE " + column + " = ?";
      String sql = tableSelectSQL + " " + where;
      cursor = WeatherDatabaseHelper.getInstance(context).rawQuery(sql, new String[] { value });
      if (cursor.moveToNext()) {
        city = MenuItemCity.parseMenuItemCity(cursor);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        cursor.close();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return city;
  }
  
  public static MenuItemCity getLocationCity(Context context)
  {
    return findCityByColumn(context, "isLocation", "yes");
  }
  
  public static MenuItemCity getDefaultCity(Context context)
  {
    return findCityByColumn(context, "isDefault", "1");
  }
  
  public static MenuItemCity getCityByAreaId(Context context, String areaId)
  {
    return findCityByColumn(context, "areaId", areaId);
  }
  
  /**
   * An area whose id already exists is not inserted again but still counts as success and still
   * goes through the flag steps below. An insert returning -1 gives false, and any exception gives
   * false even after a row was written.
   */
  public static boolean insertCity(Context context, BaseArea area)
  {
    if (area == null) {
      return false;
    }
    Cursor cursor = null;
    try
    {
      SQLiteDatabase database = WeatherDatabaseHelper.getInstance(context);
      String tableSelectSQL = MenuItemCity.getTableSelectSQL("*", true);
      cursor = database.rawQuery(tableSelectSQL + " " + "WHERE areaId = ?", new String[] { String.valueOf(area.getAreaId()) });
      // The row is written with false as the second argument; the default flag is set afterwards
      // only through setDefaultCity.
      if ((cursor.getCount() <= 0) && (database.insert("menu_citys", null, MenuItemCity.getInsertContentValues(area, false)) == -1L))
      {
        Log.e("devuser", "insertACity rowID == -1");
        return false;
      }
      if (area.isLocation()) {
        setLocationCity(context, area.getAreaId());
      }
      MenuItemCity defaultCity = getDefaultCity(context);
      // The new area becomes the default when no row is flagged default, even if it is
      // international, or when the default row has an empty area id and the new area is domestic.
      if ((defaultCity == null) || ((TextUtils.isEmpty(defaultCity.getAreaId())) && (!area.isInternational())))
      {
        setDefaultCity(context, area.getAreaId());
        // The list without international cities is empty here when, for example, the city just
        // made default is international and no domestic city is saved.
        if (getCityList(context, true).size() <= 0)
        {
          PreferenceHelper.getInstance(context).remove("changed_city");
          if (WeatherCommon.getInstance().hasAnyWidget(context)) {
            context.sendBroadcast(new Intent("default_city"));
          }
        }
      }
    }
    catch (Exception e)
    {
      return false;
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return true;
  }
  
  /**
   * The full record comes from the international, town or domestic source chosen by the area's
   * kind, and only the domestic path carries over the location flag. The method returns false when
   * the id is empty or the lookup finds nothing.
   */
  public static boolean addCity(Context context, BaseArea area)
  {
    boolean added = false;
    if ((area != null) && (!TextUtils.isEmpty(area.getAreaId())))
    {
      BaseArea fullArea;
      if (area.isInternational())
      {
        fullArea = InternationalCityUtil.getCityById(context, area.getAreaId());
      }
      else if (area.isTown())
      {
        fullArea = TownUtil.getTownById(context, area.getAreaId());
      }
      else
      {
        fullArea = DomesticCityDbUtil.getCityByAreaId(context, area.getAreaId());
        if ((fullArea != null) && (area.isLocation())) {
          fullArea.setLocation(true);
        }
      }
      if (fullArea != null) {
        added = insertCity(context, fullArea);
      }
    }
    return added;
  }
  
  /**
   * Does not reassign the default or location flag if the deleted city held one. It returns true
   * even when the delete statement fails.
   */
  public static boolean deleteCity(Context context, String areaId)
  {
    if (TextUtils.isEmpty(areaId)) {
      return false;
    }
    // When the removed city is the one stored under "changed_city", that preference is cleared and
    // widgets are asked to refresh.
    String changedCity = PreferenceHelper.getInstance(context).getString("changed_city");
    if ((!TextUtils.isEmpty(changedCity)) && (areaId.equals(changedCity)))
    {
      PreferenceHelper.getInstance(context).remove("changed_city");
      context.sendBroadcast(new Intent("action_widget_refresh_local"));
    }
    try
    {
      WeatherDatabaseHelper.getInstance(context).execSQL(MenuItemCity.getTableDeleteSQL("areaId", areaId));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return true;
  }
  
  /**
   * Without both where arguments, every row is updated. Errors are printed and ignored.
   */
  private static void updateCities(Context context, String column, String value, String whereColumn, String whereValue)
  {
    if ((TextUtils.isEmpty(column)) || (TextUtils.isEmpty(value))) {
      return;
    }
    try
    {
      SQLiteDatabase database = WeatherDatabaseHelper.getInstance(context);
      String updateSQL = MenuItemCity.getUpdateSQL(column, value);
      if ((!TextUtils.isEmpty(whereColumn)) && (!TextUtils.isEmpty(whereValue)))
      {
        // Both sides are lowercased, so a stored "YES" matches "yes" and gets cleared too.
        updateSQL = updateSQL + " " + "WHERE LOWER(" + whereColumn + ") = ?";
        database.execSQL(updateSQL, new Object[] { whereValue.toLowerCase() });
      }
      else
      {
        database.execSQL(updateSQL);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public static void clearLocationFlag(Context context)
  {
    updateCities(context, "isLocation", "no", "isLocation", "yes");
  }
  
  public static void clearDefaultFlag(Context context)
  {
    updateCities(context, "isDefault", "0", "isDefault", "1");
  }
  
  /**
   * An empty areaId only clears the flag, leaving no location row. For "101", every "yes" becomes
   * "no" and then the row with areaId "101" gets "yes".
   */
  public static void setLocationCity(Context context, String areaId)
  {
    clearLocationFlag(context);
    if (!TextUtils.isEmpty(areaId)) {
      updateCities(context, "isLocation", "yes", "areaId", areaId);
    }
  }
  
  public static void setDefaultCity(Context context, String areaId)
  {
    clearDefaultFlag(context);
    if (!TextUtils.isEmpty(areaId)) {
      updateCities(context, "isDefault", "1", "areaId", areaId);
    }
  }
  
  public static void resetLocationFlag(Context context)
  {
    updateCities(context, "isLocation", "no", "isLocation", "yes");
  }
  
  /**
   * Overwrites the row whose isLocation is exactly 'yes', compared case-sensitively, unlike
   * updateCities. When no row matches, nothing changes. Passing city.isDefault() keeps that row's
   * default flag as the object holds it.
   */
  public static void updateLocationCity(Context context, MenuItemCity city)
  {
    ContentValues values = MenuItemCity.getInsertContentValues(city, city.isDefault());
    WeatherDatabaseHelper.getInstance(context).update("menu_citys", values, "isLocation='yes'", null);
  }
  
  public static void updateCity(Context context, MenuItemCity city)
  {
    ContentValues values = MenuItemCity.getInsertContentValues(city, city.isDefault());
    // String.valueOf turns a null area id into the text "null", which is then matched literally.
    WeatherDatabaseHelper.getInstance(context).update("menu_citys", values, "areaId=?", new String[] { String.valueOf(city.getAreaId()) });
  }
  
  /**
   * Deletes every row through the database handle passed in rather than the helper instance.
   */
  public static void clearAllCities(SQLiteDatabase database, Context context)
  {
    database.delete("menu_citys", null, null);
  }
  
  /**
   * True when any row has this area id. A null id is searched as the text "null", and a query
   * error gives false.
   */
  public static boolean hasCity(Context context, String areaId)
  {
    Cursor cursor = null;
    boolean exists = false;
    try
    {
      String sql = "select * from menu_citys where areaId=?";
      cursor = WeatherDatabaseHelper.getInstance(context).rawQuery(sql, new String[] { String.valueOf(areaId) });
      if ((cursor != null) && (cursor.getCount() > 0)) {
        exists = true;
      }
    }
    catch (Exception e)
    {
      return exists;
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return exists;
  }
}
