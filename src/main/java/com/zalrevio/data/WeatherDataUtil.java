/*
 * Stores one weather payload string per area id in the app database's weather_data table, opened
 * through WeatherDatabaseHelper. Callers save with saveWeatherData and read back with
 * getWeatherData. migrateLegacyData is a one-time import from two older database files. It checks
 * getWeatherDataCount first, so it never runs once the table holds rows.
 */
package com.zalrevio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.zalrevio.bean.WeatherData;

import java.io.File;

public class WeatherDataUtil {

	private final static String TAG = "DBWeatherDataUtil";

	/**
	 * Both legacy sources are copied inside one transaction on the app database. insertOrThrow
	 * turns any failed insert into an exception. That exception skips setTransactionSuccessful, so
	 * every row already copied is rolled back. Errors are printed, not rethrown.
	 */
	public static void migrateLegacyData(Context context) {

		// already has datas
		if (getWeatherDataCount(context) > 0) {
			Log.i(TAG, "refactor canceled, WeatherData table in DB already has datas!");
			return;
		}

		File internalDB = context.getDatabasePath("internalwea.db");
		File weatherDB = context.getDatabasePath("weather.db");

		// no legacy DB
		if (!internalDB.exists() && !weatherDB.exists()) {
			return;
		}

		Cursor internalCursor = null;
		Cursor cursor = null;

		// The shared app database handle is not closed here; only the legacy databases opened
		// below are closed in the finally block.
		SQLiteDatabase appDb = WeatherDatabaseHelper.getInstance(context);

		SQLiteDatabase internalDb = null;
		SQLiteDatabase oldDb = null;

		appDb.beginTransaction();
		try {
			if (internalDB.exists()) {
				internalDb = context.openOrCreateDatabase(internalDB.getAbsolutePath(), Context.MODE_PRIVATE, null);
				internalCursor = internalDb.rawQuery("select * from internalDatas", null);
				while (internalCursor.moveToNext()) {
					ContentValues cv = new ContentValues();
					cv.put("areaId",
							internalCursor.getString(internalCursor.getColumnIndex("areaId")));
					cv.put("weatherData",
							internalCursor.getString(internalCursor.getColumnIndex("internalWeatherData")));
					appDb.insertOrThrow("weather_data", null, cv);
				}
			}

			if (weatherDB.exists()) {
				oldDb = context.openOrCreateDatabase(weatherDB.getAbsolutePath(), Context.MODE_PRIVATE, null);
				cursor = oldDb.rawQuery("select * from weather_data", null);
				while (cursor.moveToNext()) {
					ContentValues cv = new ContentValues();
					cv.put("areaId", cursor.getString(cursor.getColumnIndex("areaId")));
					cv.put("weatherData", cursor.getString(cursor.getColumnIndex("weatherData")));
					appDb.insertOrThrow("weather_data", null, cv);
				}
			}

			appDb.setTransactionSuccessful();

			// Legacy rows are cleared only after all of them were read and copied, so a failure
			// in either copy keeps them for the next attempt.
			if (internalDb != null) {
				internalDb.delete("internalDatas", null, null);
			}
			if (oldDb != null) {
				oldDb.delete("weather_data", null, null);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// This commits only if setTransactionSuccessful was reached, and it runs before any
			// cursor or legacy database is closed.
			appDb.endTransaction();
			if (internalCursor != null) {
				try {
					internalCursor.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (internalDb != null) {
				try {
					internalDb.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			if (oldDb != null) {
				try {
					oldDb.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	/**
	 * Returns 0 if the query yields no rows or throws. migrateLegacyData reads a 0 as an empty
	 * table, so a failed count lets the migration go ahead.
	 */
	public static int getWeatherDataCount(Context context) {
		int count = 0;
		String sql = WeatherData.getTableCountSQL();

		Cursor mCursor = null;
		try {
			SQLiteDatabase weatherDb = WeatherDatabaseHelper.getInstance(context);
			mCursor = weatherDb.rawQuery(sql, null);
			// The count query is expected to produce a single row whose first column holds the
			// count.
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				count = mCursor.getInt(0);
			}
		} catch (Exception ex) {
			return count;
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}

		return count;
	}

	/**
	 * Returns false without touching the database when area or weatherData is null or empty.
	 * Deleting the area's rows and then inserting runs in one transaction, so a reader never sees
	 * the area with its rows deleted but the new one not yet inserted.
	 */
	public static boolean saveWeatherData(Context context, String area, String weatherData) {
		boolean result = false;
		if (!TextUtils.isEmpty(area) && !TextUtils.isEmpty(weatherData)) {
			SQLiteDatabase weatherDb = WeatherDatabaseHelper.getInstance(context);
			weatherDb.beginTransaction();
			try {
				weatherDb.execSQL(WeatherData.getTableDeleteSQL("areaId", area));
				weatherDb.insert("weather_data", null,
						WeatherData.getInsertContentValues(area, weatherData));
				weatherDb.setTransactionSuccessful();
				result = true;
			} catch (Exception ex) {
				return result;
			} finally {
				weatherDb.endTransaction();
			}
		}
		return result;
	}

	/**
	 * Returns null for an empty area, no matching row, a row that parseWeatherData cannot turn
	 * into an object, or any error. Only the first matching row is read.
	 */
	public static String getWeatherData(Context context, String area) {
		String result = null;
		if (!TextUtils.isEmpty(area)) {
			Cursor mCursor = null;
			try {
				SQLiteDatabase weatherDb = WeatherDatabaseHelper.getInstance(context);
				mCursor = weatherDb.rawQuery(WeatherData.getTableSelectSQL("areaId", area), null);
				if (mCursor.moveToNext()) {
					WeatherData weather = WeatherData.parseWeatherData(mCursor);
					if (weather != null) {
						result = weather.getWeatherData();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
		}

		return result;
	}

	/**
	 * Works on the database handle passed in rather than the helper instance, and removes every
	 * row for all areas.
	 */
	public static void clearWeatherData(SQLiteDatabase db, Context context) {
		db.delete("weather_data", null, null);
	}

}
