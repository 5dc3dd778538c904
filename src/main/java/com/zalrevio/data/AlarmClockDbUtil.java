/*
 * Stores, reads and changes alarm clocks in the "clock" table of the database returned by
 * WeatherDatabaseHelper.getInstance, through static methods that take a Context. Most methods
 * catch every exception and fall back to a default such as -1, 0, null or an empty list instead of
 * throwing. A one-time migration copies key/value settings from an older clock.db into
 * PreferenceHelper, and copies that file's clock rows into the new table. The current-alarm,
 * conflict and disable-all operations are built on getAllAlarmClocks, which reads every row and
 * sorts them.
 */
package com.zalrevio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalrevio.bean.AlarmClock;
import com.zalrevio.bean.ClockManager;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.tools.PreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class AlarmClockDbUtil {
	private static final String  TAG = "DBAlarmClockUtil";
	
	/**
	 * 
	 * <p>Discription:旧闹钟表数据迁移</p>
	 */
	public static void migrateFromOldDb(Context context) {
		// Migration runs only while the new clock table is empty. Once any alarm exists, both the
		// settings copy and the clock copy are skipped, so a call after a successful run does
		// nothing.
		int iTotalClocks = countAlarmClocks(context);
		if (iTotalClocks > 0) {
			Log.i(TAG, "refactor canceled, AlarmClock table in DB already has datas!");
			return;
		}
		// Without the older clock.db file there is nothing to migrate, and the method returns
		// before any database is opened.
		File dbFile = context.getDatabasePath("clock.db");
		if (!dbFile.exists()) {
			return;
		}
		SQLiteDatabase dbNewer = WeatherDatabaseHelper.getInstance(context);

		SQLiteDatabase dbOlder;
		try {
			// If the old file cannot be opened, the method returns quietly and neither database is
			// changed.
			dbOlder = context.openOrCreateDatabase(dbFile.getAbsolutePath(), Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			return;
		}

		Cursor cursor = null;
		try {
			// Settings are copied first and outside any transaction. A failure part way leaves the
			// keys already written in PreferenceHelper and skips the delete, but the clock copy
			// below still runs.
			cursor = dbOlder.rawQuery("select key_,value_ from key_value", null);
			while (cursor.moveToNext()) {
				String key = cursor.getString(0);
				// aqi_rank_update_time is stored as a long (AqiRankActivity reads it with getLong),
				// these three keys as ints and every other key as a string. A new int-valued key
				// must be added to this list, or it is saved as a string.
				if (key.equals("aqi_rank_update_time")) {
					PreferenceHelper.getInstance(context).putLong(key, cursor.getLong(1));
				} else if (key.equals("five")
						|| key.equals("clock_alarm_success_number")
						|| key.equals("last_exit_position") ) 
				{
					PreferenceHelper.getInstance(context).putInt(key, cursor.getInt(1));
				} else {
					PreferenceHelper.getInstance(context).putString2(key,cursor.getString(1));
				}
			}
			// Old settings rows are deleted only after every key was copied, so the same settings
			// are not migrated twice.
			dbOlder.delete("key_value", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor!=null)
				cursor.close();
		}

		// The clock copy runs in one transaction on the new database. If any insertOrThrow or the
		// old delete throws, setTransactionSuccessful is skipped and endTransaction rolls back
		// every inserted row, while the old rows stay in clock.db.
		dbNewer.beginTransaction();
		try {
			cursor = dbOlder.rawQuery("select * from clock", null);
			// Columns are copied by name and each value is read as a string. The new clock table
			// therefore needs a column for every old column, or insertOrThrow throws and the whole
			// copy is rolled back.
			String[] sColumnNames = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				int iColumnCount = sColumnNames.length;
				ContentValues values = new ContentValues();
				for (int i = 0; i < iColumnCount; i++) {
					values.put(sColumnNames[i], cursor.getString(i));
				}
				dbNewer.insertOrThrow("clock", null, values);
			}
			dbOlder.delete("clock", null, null);
			dbNewer.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbNewer.endTransaction();
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The old database is closed here whichever block failed; the new one stays open.
			if (dbOlder != null) {
				try {
					dbOlder.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Runs AlarmClock's count query and returns the first column of its first row. Any error or an
	 * empty result gives 0, which migrateFromOldDb treats as an empty table.
	 */
	public static int countAlarmClocks(Context context) {
		String sql = AlarmClock.getTableCountSQL();
		int iCount = 0;
		Cursor cursor = null;
		try {
			cursor = WeatherDatabaseHelper.getInstance(context).rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				iCount = cursor.getInt(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return iCount;
	}

	/**
	 * Parses the row whose _id equals begin. Returns null when no row matches or when the query or
	 * the parse throws.
	 */
	public static AlarmClock queryAlarmClock(Context mContext, int begin) {

		AlarmClock clock = null;
		try {
			SQLiteDatabase sqLiteDatabase = WeatherDatabaseHelper.getInstance(mContext);
			StringBuilder mBuilder = new StringBuilder();
			mBuilder.append("select * from ");
			mBuilder.append("clock").append(" where ")
					.append("_id").append("=").append(begin);

			Cursor cursor = sqLiteDatabase.rawQuery(mBuilder.toString(), null);
			if (cursor.moveToFirst()) {
				clock = AlarmClock.parseAlarmClock(cursor);
			}
			cursor.close();

		} catch (Exception e) {
		}

		return clock;
	}

	/**
	 * Returns the new row id, or -1 when alarmClock is null, when insert reports failure or when
	 * building the values throws.
	 */
	public static long insertAlarmClock(Context context, AlarmClock alarmClock) {
		long id = -1;
		if (alarmClock == null) {
			return id;
		}
		try {
			ContentValues contentValues = alarmClock.getContentValues();
			id = WeatherDatabaseHelper.getInstance(context).insert("clock", null, contentValues);
		} catch (Exception e) {
		}
		return id;
	}

	/**
	 * Returns how many alarms remain after the delete, not how many rows were removed; a failed
	 * delete still reports the current count.
	 */
	public static int deleteAlarmClock(Context context, long id) {
		try {
			String sql = AlarmClock.getTableDeleteSQL("_id", id);
			WeatherDatabaseHelper.getInstance(context).execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return countAlarmClocks(context);
	}

	/**
	 * Returns the alarm's own id after the update call, even when no row has that id; -1 only when
	 * alarmClock is null or something throws.
	 */
	public static int updateAlarmClock(Context context, AlarmClock alarmClock) {
		int id = -1;
		if (alarmClock == null) {
			return id;
		}
		try {
			ContentValues contentValues = alarmClock.getContentValues();
			WeatherDatabaseHelper.getInstance(context).update("clock", contentValues,
					"_id" + " = " + alarmClock.getId(), null);
			id = alarmClock.getId();
		} catch (Exception e) {
		}
		return id;
	}


	public static void disableAlarm(Context context, long alarmId) {

		disableAlarmById(context, String.valueOf(alarmId));
	}
	

	/**
	 * alarmId is appended to the SQL text as it is, so it must be a plain numeric id; disableAlarm
	 * passes a long converted with String.valueOf.
	 */
	public static void disableAlarmById(Context context, String alarmId) {
		try {
			SQLiteDatabase dbDatabase = WeatherDatabaseHelper.getInstance(context);
			String sql = AlarmClock.getUpdateSQL("isOpen", "no");
			String where = " WHERE " + "_id" + " = " + alarmId;
			String sqlWhere = sql + where;
			dbDatabase.execSQL(sqlWhere);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void enableAlarm(Context context, long alarmId) {

		enableAlarmById(context, String.valueOf(alarmId));
	}
	
	/**
	 * Works like disableAlarmById but sets isOpen to yes.
	 */
	public static void enableAlarmById(Context context, String alarmId) {

		try {
			SQLiteDatabase dbDatabase = WeatherDatabaseHelper.getInstance(context);
			String sql = AlarmClock.getUpdateSQL("isOpen", "yes");
			String where = " WHERE " + "_id" + " = " + alarmId;
			String sqlWhere = sql + where;
			dbDatabase.execSQL(sqlWhere);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 
	 * <p>Discription:获取所有的闹钟</p>
	 */

	public static ArrayList<AlarmClock> getAllAlarmClocks(Context context) {

		Cursor cursor = null;
		ArrayList<AlarmClock> clocks = new ArrayList<AlarmClock>();
		try {
			// Rows that parse to null are dropped, and the list is then ordered by AlarmClock's
			// compareTo. If something throws, the rows parsed so far are returned, possibly
			// unsorted; an error before the loop gives an empty list.
			String sql = AlarmClock.getTableSelectSQL("*", true);
			cursor = WeatherDatabaseHelper.getInstance(context).rawQuery(sql, null);
	           while (cursor.moveToNext()) {
		           AlarmClock clock = AlarmClock.parseAlarmClock(cursor);
				if (null != clock) {
					clocks.add(clock);
				}
	          }
	          Collections.sort(clocks);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return clocks;
	}

	public static void setFiveMinuteLater(Context context, long alarmId, String fiveTime) {

		try {
			SQLiteDatabase dbDatabase = WeatherDatabaseHelper.getInstance(context);
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("UPDATE").append(" ").append("clock");
			sqlBuffer.append(" SET ");
			sqlBuffer.append("five_minute_later").append(" = ").append("'").append("yes").append("'");
			sqlBuffer.append(", ");
			// fiveTime goes in through the bound placeholder unchanged, while alarmId is a long,
			// so appending it yields only digits.
			sqlBuffer.append("five_minute_time").append(" = ").append("?");
			sqlBuffer.append(" WHERE ").append("_id").append(" = ").append(alarmId);
			dbDatabase.execSQL(sqlBuffer.toString(), new Object[]{fiveTime});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public static void clearFiveMinuteLater(Context context, long alarmId) {

		try {
			SQLiteDatabase dbDatabase = WeatherDatabaseHelper.getInstance(context);
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("UPDATE").append(" ").append("clock");
			sqlBuffer.append(" SET ");
			sqlBuffer.append("five_minute_later").append(" = ").append("'").append("no").append("'");
			sqlBuffer.append(", ");
			// Resets both snooze columns: five_minute_later to no and five_minute_time to the
			// string 0.
			sqlBuffer.append("five_minute_time").append(" = ").append("'").append("0").append("'");
			sqlBuffer.append(" WHERE ").append("_id").append(" = ").append(alarmId);
			dbDatabase.execSQL(sqlBuffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * <p>Discription:所有闹钟条目的数目</p>
	 */

	public static int countAllAlarmClocks(Context context) {
		return countAlarmClocks(context);
	}

	public static int countOpenAlarmClocks(Context context) {


		SQLiteDatabase dbDatabase = WeatherDatabaseHelper.getInstance(context);
		Cursor cursor = null;
		try {
			// The result is the number of rows the cursor holds, read before the finally block
			// closes it; errors give 0.
			String sql = AlarmClock.getTableSelectSQL("*", true) + " WHERE " + "isOpen" + " = 'yes'";
			cursor = dbDatabase.rawQuery(sql, null);
			return cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return 0;
	}

	/**
	 * 
	 * <p>Discription:获取当前刚刚到点的闹钟，找到了就返回，没有就是null</p>
	 */

	public static AlarmClock getCurrentAlarm(Context context) {

		// Matches on hour and minute of the device's local time only. The first open alarm in
		// getAllAlarmClocks order wins, and null is returned when none matches. Example: at 07:30,
		// with one 07:30 alarm off and one 07:30 alarm on, the second is returned.
		Calendar calendar = Calendar.getInstance();
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = calendar.get(Calendar.MINUTE);
		ArrayList<AlarmClock> alarmClocks = getAllAlarmClocks(context);

		for (int i = 0; i < alarmClocks.size(); i++) {
			final AlarmClock current = alarmClocks.get(i);
			if (currentHour == current.getHour() && currentMinute == current.getMinute()) {
				final boolean isOn = "yes".equals(current.getIsOpen());
				if (isOn) {

					return current;
				}
			}
		}
		return null;

	}

	/**
	 * 
	 * <p>
	 * Discription:根据指定的闹钟对象，获取时间上冲突的闹钟
	 * </p>
	 */

	public static ArrayList<AlarmClock> getConflictingAlarms(AlarmClock clock, Context context) {

		ArrayList<AlarmClock> rets = new ArrayList<AlarmClock>();
		ArrayList<AlarmClock> tmp = getAllAlarmClocks(context);
		for (int i = 0; i < tmp.size(); i++) {

			final AlarmClock current = tmp.get(i);
			// Only the given clock's isOpen is tested, so a closed clock has no conflicts, while
			// stored alarms count whether open or not. Example: for open clock id 3 at 07:30,
			// stored ids 3 at 07:30, 5 at 07:30 closed and 8 at 08:00 give a list holding only 5.
			if (current.getHour() == clock.getHour() && current.getMinute() == clock.getMinute()
					&& "yes".equals(clock.getIsOpen())) {

				if (current.getId() != clock.getId()) {

					rets.add(current);
				}
			}
		}

		return rets;
	}

	/**
	 * 
	 * <p>Discription:某一条目被删掉之后，该删掉的条目对应的之后闹钟</p>
	 */


	public static void clearAfterIds(Context context,AlarmClock clockDelete) {

		try {
			SQLiteDatabase dbDatabase = WeatherDatabaseHelper.getInstance(context);
			// Blanks the afterIds column of the given clock's row; a null clockDelete throws
			// inside the try, is printed, and nothing is updated.
			String sql = AlarmClock.getUpdateSQL("afterIds", "");
			String where = " WHERE " + "_id" + " = " + clockDelete.getId();
			String sqlWhere = sql + where;
			dbDatabase.execSQL(sqlWhere);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * <p>Discription:关联到一些只多日闹钟那里, 历史记录中闹钟所带有的属性</p>
	 */
	public static int addAfterId(AlarmClock alarmClock, String afterId, Context context) {
		String afterIds = alarmClock.getAfterIds();
		// A non-blank list is extended only when it does not already contain today's weekday
		// string from WeatherCommon; the test uses that string, not afterId. Values are joined
		// with no separator, so afterIds X plus afterId Y gives XY. A null or blank list is
		// replaced by afterId.
		if (afterIds != null && !afterIds.trim().equals("")) {
			if (!afterIds.contains(WeatherCommon.getInstance().getWeekdayString())) {
				afterIds = afterIds + afterId;
				alarmClock.setAfterIds(afterIds);
			}
		} else {
			afterIds = afterId;
			alarmClock.setAfterIds(afterIds);
		}
		// The row is written even when nothing was appended, and alarmClock itself is changed in
		// place. The return value is the alarm's id.
		try {
			SQLiteDatabase dbDatabase = WeatherDatabaseHelper.getInstance(context);
			String sql = AlarmClock.getUpdateSQL("afterIds", alarmClock.getAfterIds());
			String where = " WHERE " + "_id" + " = " + alarmClock.getId();
			String sqlWhere = sql + where;
			dbDatabase.execSQL(sqlWhere);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return alarmClock.getId();
	}
	
	/**
	 * 
	 * <p>Discription:关闭所有闹钟</p>
	 */

	public static void disableAllAlarms(Context context) {

		// Each open alarm has two scheduled entries cancelled, at its id and at its id plus 1000;
		// id 7 cancels 7 and 1007. Closed alarms are not cancelled. This runs outside the try, so
		// an exception from ClockManager stops the method before the database changes.
		ArrayList<AlarmClock> list = getAllAlarmClocks(context);for (int i = 0; i < list.size(); i ++) {
			if ("yes".equals(list.get(i).getIsOpen())) {
				ClockManager.cancelAlarm(list.get(i).getId(), context);
				ClockManager.cancelAlarm(list.get(i).getId() + 1000, context);
			}
		}

		try {
			SQLiteDatabase dbDatabase = WeatherDatabaseHelper.getInstance(context);
			// No WHERE clause is appended here, unlike in the single-alarm methods, so the update
			// applies to the whole clock table.
			String updateSql = AlarmClock.getUpdateSQL("isOpen", "no");
			dbDatabase.execSQL(updateSql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clearAlarmClocks(SQLiteDatabase dBase, Context context) {
		// Deletes every clock row in the database passed in, not the one from
		// WeatherDatabaseHelper; exceptions are not caught here.
		dBase.delete("clock", null, null);
	}

}
