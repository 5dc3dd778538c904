/*
 * Manages the app's one SQLite database of domestic, international and menu cities, weather data,
 * alarm clocks, activity info and towns, shared through a static handle. getInstance builds the
 * helper on first use and caches its writable database; the SQLiteOpenHelper callbacks create the
 * tables, run versioned schema and data fixes, or wipe and reimport everything on downgrade. init
 * runs the legacy migrations and imports, then calls upgradeData, which replays the same data
 * fixes keyed on a version kept in preferences rather than in SQLite. releaseInstance closes the
 * helper and clears both static references so the next getInstance reopens the file.
 */
package com.zalrevio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalrevio.bean.ActiveInfo;
import com.zalrevio.bean.AlarmClock;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.DomesticCity;
import com.zalrevio.bean.InternationalCity;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.bean.WeatherData;
import com.zalrevio.tools.PreferenceHelper;

import java.util.List;

public class WeatherDatabaseHelper extends SQLiteOpenHelper
{

	private static final String DB_NAME = "weather2345.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, and upgradeData also compares
	 * against it and stores it when done.
	 */
	private static final int DB_VERSION = 8;
	/**
	 * Preference key holding the version that upgradeData last finished; the key string must stay
	 * as written or saved values are no longer found.
	 */
	private static final String VERSION_KEY = "DATABASE_VERSIN_NAME";

	private static volatile WeatherDatabaseHelper INSTANCE;
	private Context appContext;
	/**
	 * One handle shared by every caller; the lifecycle callbacks overwrite it with the database
	 * they receive.
	 */
	private static SQLiteDatabase database;

	private WeatherDatabaseHelper( Context context, String name, SQLiteDatabase.CursorFactory factory, int version )
	{
		super( context, name, factory, version );
		appContext = context;
	}

	@Override
	public void onCreate( SQLiteDatabase db )
	{
		db.execSQL( DomesticCity.getTableCreateSQL() );
		db.execSQL( InternationalCity.getTableCreateSQL() );
		db.execSQL( MenuItemCity.getTableCreateSQL() );
		db.execSQL( WeatherData.getTableCreateSQL() );
		db.execSQL( AlarmClock.getTableCreateSQL() );
		db.execSQL( ActiveInfo.getTableCreateSQL() );
		db.execSQL( TownUtil.getCreateTableSql() );
		// Caches the new database in the shared static field.
		database = db;
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
		// Any exception that escapes a step lands in the outer catch, so the steps after it are
		// skipped but onUpgrade still returns normally.
		try
		{
			// Set before any step so that a getInstance call made from the steps returns this
			// handle instead of calling getWritableDatabase again, which SQLiteOpenHelper rejects
			// while an upgrade is running.
			database = db;
			// The version checks are separate ifs, not else-ifs, so a move from version 1 to 8
			// runs all seven steps in order.
			if ( oldVersion < 2 )
			{
				// Rename existing areas, add new ones and remove obsolete ones
				int[] areaIds = { 71147, 71107, 71418, 71189, 52875, 71111, 70529, 71195, 71101, 71219 };
				String[] cityNameArray = new String[]{"徐汇", "赛罕", "巴彦诺日公", "乌斯太", "平安", "共和", "玛沁", "冷湖", "湘江新区", "芒市"};
				String[] pinyinArray = new String[]{"xuhui", "saihan", "bayannuorigong", "wusitai", "pingan", "gonghe", "maqin", "lenghu", "xiangjiangxinqu", "mangshi"};
				String[] pyArray = new String[]{"xh", "sh", "bynrg", "wst", "pa", "gh", "mq", "lh", "xjxq", "ms"};
				for(int i = 0; i < areaIds.length; i ++)
				{
					ContentValues values = new ContentValues();
					values.put("areaName", cityNameArray[i]);
					// menu_citys is updated before pinyin and py are added to values, so that
					// table receives only areaName while citys gets all three.
					db.update("menu_citys", values, "areaId='" + areaIds[i] + "'", null);
					values.put("pinyin", pinyinArray[i]);
					values.put("py", pyArray[i]);
					db.update("citys", values, "areaId='" + areaIds[i] + "'", null);
				}
				int[] insertAreaIds = { 71436, 71441, 71442, 71437, 71438, 71439, 71440};
				String[] insertAreaName = new String[]{"二道", "格尔木", "都兰", "柯桥", "长沙县", "青白江", "德令哈"};
				String[] insertCityName = new String[]{"长春", "海西", "海西", "绍兴", "长沙", "成都", "海西"};
				String[] insertProvinceName = new String[]{"吉林", "青海", "青海", "浙江", "湖南", "四川", "青海"};
				String[] insertPinyinArray = new String[]{"erdao", "geermu", "dulan", "keqiao", "changshaxian", "qingbaijiang", "delingha"};
				String[] insertPyArray = new String[]{"ed", "gem", "dl", "kq", "csx", "qbj", "dlh"};
				for(int i = 0; i < insertAreaIds.length; i ++)
				{
					ContentValues values = new ContentValues();
					values.put("areaId", insertAreaIds[i]);
					values.put("areaName", insertAreaName[i]);
					values.put("pinyin", insertPinyinArray[i]);
					values.put("py", insertPyArray[i]);
					values.put("cityName", insertCityName[i]);
					values.put("provinceName", insertProvinceName[i]);
					db.insert("citys", null, values);
				}
				// The default area id is read before the deletions so the loop below can tell
				// whether it removed the default city.
				MenuItemCity menuCity = MenuItemCityUtil.getDefaultCity(appContext);
				String defaultAreaId = null;
				if(menuCity != null)
				{
					defaultAreaId = menuCity.getAreaId();
				}
				String changeCityAreaId = PreferenceHelper.getInstance(appContext).getString("changed_city");
				int[] deleteAreaIds = { 70538, 70530, 71354, 70524, 71192, 71193, 71197, 71351 };
				// Becomes false once the default city has been deleted, which triggers the
				// fallback below.
				boolean updateDefaultCity = true;
				for(int i = 0; i < deleteAreaIds.length; i ++)
				{
					db.delete("citys", "areaId='" + deleteAreaIds[i] + "'", null);
					db.delete("menu_citys", "areaId='" + deleteAreaIds[i] + "'", null);
					// Ids are compared as strings because the preferences and the menu city hold
					// them as strings.
					if(String.valueOf(deleteAreaIds[i]).equals(defaultAreaId))
					{
						MenuItemCityUtil.setDefaultCity(appContext, "");
						updateDefaultCity = false;
					}
					if(String.valueOf(deleteAreaIds[i]).equals(changeCityAreaId))
					{
						PreferenceHelper.getInstance(appContext).remove("changed_city");
					}
				}
				if(!updateDefaultCity)
				{
					// The default city was removed: fall back to the first remaining menu city
					Cursor c = null;
					try
					{
						// No ORDER BY is given, so the new default is whichever menu row the query
						// returns first.
						c = db.query("menu_citys", null, null, null, null, null, null);
						if(c.getCount() > 0)
						{
							c.moveToFirst();
							MenuItemCityUtil.setDefaultCity(appContext, c.getString(c.getColumnIndex("areaId")));
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						if(c != null)
						{
							c.close();
						}
					}
				}
			}
			if ( oldVersion < 3 )
			{
				// International cities are reloaded, then menu entries whose international id no
				// longer resolves are removed.
				InternationalCityUtil.clearCities( db, appContext );
				InternationalCityUtil.importInternationalCities( appContext );
				List<MenuItemCity> list = MenuItemCityUtil.getCityList( appContext, false );
				try
				{
					for ( int i = 0; i < list.size(); i++ )
					{
						BaseArea city = list.get( i );
						String areaId = city.getAreaId();
						if ( city.isInternational() && InternationalCityUtil.getCityById( appContext, areaId ) == null )
						{
							MenuItemCityUtil.deleteCity( appContext, areaId );
							list.remove( i );
							// Steps back after a removal because the list shifts left; after
							// removing index 2, the next city is also at index 2.
							i--;
						}
					}
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
			if(oldVersion < 4)
			{
				try
				{
					// Caught on its own so a failure creating the ActiveInfo table does not skip
					// steps 5 to 8.
					db.execSQL( ActiveInfo.getTableCreateSQL() );
				}
				catch ( SQLException e )
				{
					e.printStackTrace();
				}
			}
			if(oldVersion < 5)
			{
				// Adds the istown column with default 0, then moves the old default_city
				// preference into MenuItemCityUtil and deletes the key.
				db.execSQL("alter table menu_citys add column istown INTEGER DEFAULT 0");
				String away_city = PreferenceHelper.getInstance(appContext).getString("default_city", null);
				if(!TextUtils.isEmpty(away_city))
				{
					MenuItemCityUtil.setDefaultCity(appContext, away_city);
					PreferenceHelper.getInstance(appContext).remove("default_city");
				}
			}
			if(oldVersion < 6)
			{
				db.execSQL("alter table menu_citys add column isauto INTEGER DEFAULT 0");
			}
			if(oldVersion < 7)
			{
				fixPinyin(db);
			}
			if(oldVersion < 8)
			{
				fixCityNames(db, appContext);
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Renames areas in citys and menu_citys by areaId, then applies matching renames to the town
	 * table through TownUtil's handle.
	 */
	private static void fixCityNames(SQLiteDatabase db, Context context)
	{
		db.execSQL("update citys set areaName='庐山',pinyin='lushan',py='ls' where areaId='60863'");
		db.execSQL("update citys set areaName='濂溪',pinyin='lianxi',py='lx' where areaId='60862'");
		db.execSQL("update citys set cityName='铜陵' where areaId='60604'");
		db.execSQL("update menu_citys set areaName='铜陵' where areaId='60604'");
		db.execSQL("update menu_citys set areaName='濂溪' where areaId='60862'");
		db.execSQL("update menu_citys set areaName='庐山' where areaId='60863'");

		try {
			SQLiteDatabase townDB = TownUtil.getDatabase(context);
			// A handle that exists but is closed is dropped and fetched once more; if it is still
			// closed or null, the town updates are skipped.
			if(townDB != null && !townDB.isOpen()) {
				TownUtil.closeDatabase();
				townDB = TownUtil.getDatabase(context);
			}
			if(townDB != null && townDB.isOpen()) {
				townDB.execSQL("update town set sublocality='庐山市',sublocalityId='60863' where townId='t_13314'");
				townDB.execSQL("update town set sublocality='庐山市' where sublocality='星子县'");
				townDB.execSQL("update town set sublocality='濂溪区' where sublocality='庐山区'");
				townDB.execSQL("update town set locality='铜陵' where sublocality='枞阳县'");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDowngrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
		// A downgrade does not convert data back: each table is cleared and refilled by its import
		// or migration, and all preferences are wiped.
		database = db;
		DomesticCityDbUtil.clearCitys( db, appContext );
		DomesticCityDbUtil.importCitys( appContext );
		InternationalCityUtil.clearCities( db, appContext );
		InternationalCityUtil.importInternationalCities( appContext );
		MenuItemCityUtil.clearAllCities( db, appContext );
		MenuItemCityUtil.migrateFromLegacyDb( appContext );
		AlarmClockDbUtil.clearAlarmClocks( db, appContext );
		AlarmClockDbUtil.migrateFromOldDb( appContext );
		WeatherDataUtil.clearWeatherData( db, appContext );
		WeatherDataUtil.migrateLegacyData( appContext );
		PreferenceHelper.getInstance( appContext ).clear();
	}

	/**
	 * Returns the shared database, not the helper; the Context from the first call is the one the
	 * helper keeps for its callbacks.
	 */
	public synchronized static SQLiteDatabase getInstance( Context context )
	{
		if ( INSTANCE == null )
		{
			INSTANCE = new WeatherDatabaseHelper( context, DB_NAME, null, DB_VERSION );
		}
		if ( database == null )
		{
			// Only the first call opens the file; getWritableDatabase is where onCreate, onUpgrade
			// or onDowngrade run.
			database = INSTANCE.getWritableDatabase();
		}
		return database;
	}

	/**
	 * Legacy data is migrated before the city imports; upgradeData runs only when importCitys
	 * returns true.
	 */
	public static void init( Context context )
	{
		MenuItemCityUtil.migrateFromLegacyDb( context );
		WeatherDataUtil.migrateLegacyData( context );
		AlarmClockDbUtil.migrateFromOldDb( context );
		boolean isInit = DomesticCityDbUtil.importCitys( context );
		InternationalCityUtil.importInternationalCities( context );
		DomesticCityDbUtil.importAddCitys( context );
		if ( isInit )
			upgradeData( context );
	}

	public static void upgradeData( Context context )
	{
		// Returns -1 when the key was never stored, so every block below runs.
		int dbVersion = PreferenceHelper.getInstance( context ).getInt( VERSION_KEY, -1 );
		// Filled by the first block and reused by the second so the menu list is read only once.
		List<MenuItemCity> cityList = null;
		if ( dbVersion < 1 )
		{
			cityList = MenuItemCityUtil.getCityList( context, false );
			try
			{
				for ( int i = 0; i < cityList.size(); i++ )
				{
					BaseArea city = cityList.get( i );
					String areaId = city.getAreaId();
					if ( !city.isInternational() )
					{
						DomesticCity domesticCity = DomesticCityDbUtil.getCityByAreaId( context, areaId );
						// Menu cities whose domestic id no longer exists are deleted; the rest get
						// their areaName refreshed from the city table.
						if ( domesticCity == null )
						{
							MenuItemCityUtil.deleteCity( context, areaId );
							cityList.remove( i );
							i--;
						}
						else
						{
							ContentValues contentValues = new ContentValues();
							contentValues.put( "areaName", domesticCity.getAreaName() );
							getInstance( context ).update( "menu_citys", contentValues, "areaId='" + domesticCity.getAreaId() + "'", null );
						}
					}
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			String[] keys = new String[]{"default_city", "changed_city"};
			for ( int i = 0; i < keys.length; i++ )
			{
				// For default_city and changed_city, an id with no matching domestic city is
				// replaced by the first remaining menu city, or the key is removed if the list is
				// empty.
				DomesticCity city = DomesticCityDbUtil.getCityByAreaId( context, PreferenceHelper.getInstance( context ).getString( keys[i] ) );
				if ( city == null )
				{
					if ( cityList.size() > 0 )
					{
						MenuItemCity menuItemCity = cityList.get( 0 );
						PreferenceHelper.getInstance( context ).putString2( keys[i], menuItemCity.getAreaId() );
					}
					else
					{
						PreferenceHelper.getInstance( context ).remove( keys[i] );
					}
				}
			}
		}
		if ( dbVersion < 2 )
		{
			if ( cityList == null )
			{
				cityList = MenuItemCityUtil.getCityList( context, false );
			}
			try
			{
				for ( int i = 0; i < cityList.size(); i++ )
				{
					BaseArea city = cityList.get( i );
					String areaId = city.getAreaId();
					if ( city.isInternational() && InternationalCityUtil.getCityById( context, areaId ) == null )
					{
						MenuItemCityUtil.deleteCity( context, areaId );
						cityList.remove( i );
						i--;
					}
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
		if ( dbVersion < 5 )
		{
			String away_city = PreferenceHelper.getInstance( context ).getString( "default_city", null );
			if ( !TextUtils.isEmpty( away_city ) )
			{
				MenuItemCityUtil.setDefaultCity( context, away_city );
				PreferenceHelper.getInstance( context ).remove( "default_city" );
			}
		}
		if(dbVersion < 7)
		{
			// Same pinyin fix as onUpgrade step 7, run on the shared handle.
			SQLiteDatabase db = getInstance(context);
			fixPinyin(db);
		}
		if(dbVersion < 8)
		{
			SQLiteDatabase db = getInstance(context);
			fixCityNames(db, context);
		}
		// Stored only after every block has run, so the next call with version 8 skips them all.
		PreferenceHelper.getInstance( context ).putInt( VERSION_KEY, DB_VERSION );
	}

	/**
	 * The three arrays are parallel, 25 entries each, matched by index; index 0 sets pinyin
	 * Chengduo and py cd on areaId 71353.
	 */
	private static void fixPinyin(SQLiteDatabase db)
	{
		int[] areaIds = new int[]{71353, 70945, 70078, 60025, 60788,
				71144, 70806, 70656, 71205, 71091, 60256,
				71248, 60180, 60884, 60704, 70951, 71050, 70953,
				60651, 70297, 60035, 54401, 60795,
				70743, 61064};
		String[] pinyinArray = new String[]{"Chengduo", "daerhanmaomingan", "DaBu", "PanYu", "FanShi",
				"HaiDian", "hebukesaier", "HongDong", "HuaYing", "huangshanqu", "XunXian",
				"KeErQinYouQianQi", "YueQing", "lengshuijiang", "longquanyi", "taiyuangujiaoqu", "yuli", "wutaixian",
				"wuzhishan", "xiangcheng","zhangjiagang", "zhangjiakou","zhenlai",
				"yingjing","jishan"};
		String[] pyArray = new String[]{"cd", "dehmma", "db", "py", "fs",
				"hd", "hbkse", "hd", "hy", "hsq", "xx", "keqyqq", "yq",
				"lsj", "lqy", "tygjq", "yl", "wtx", "wzs", "xc", "zjg", "zjk", "zl",
				"yj", "js"};
		for(int i = 0; i < areaIds.length; i ++)
		{
			db.execSQL("update citys set pinyin='" + pinyinArray[i] + "',py='" + pyArray[i] + "' where areaId='" + areaIds[i] + "'");
		}
	}

	/**
	 * True only when both tables have rows; 3000 domestic cities with 0 international gives false.
	 */
	public static boolean isReady( Context context )
	{
		int count = DomesticCityDbUtil.getCityCount( context );
		int internationalCount = InternationalCityUtil.getCityCount( context );
		if ( count > 0 && internationalCount > 0 )
		{
			return true;
		}
		return false;
	}

	/**
	 * Does nothing when no helper exists; otherwise closes it and nulls both fields so getInstance
	 * builds a fresh one.
	 */
	public static void releaseInstance()
	{
		if ( INSTANCE != null )
		{
			INSTANCE.close();
			INSTANCE = null;
			database = null;
		}
	}

}
