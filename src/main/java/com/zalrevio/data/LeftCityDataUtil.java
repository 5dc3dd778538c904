/*
 * Holds the weather summaries for the cities in the side list in one static list that every method
 * here shares, and stores that list as JSON in the private "city_data" SharedPreferences.
 * loadLeftCityData fills the list from the stored JSON, and saveLeftCityData writes it back;
 * nothing else here saves, so changes stay in memory until a caller saves. refreshLeftCityData
 * drops entries for cities no longer in the menu list. It then fetches encrypted data for each
 * menu city that is missing or out of date, decrypts and parses it, and merges it through
 * updateCityWeatherFromBean, then sends a broadcast. updateCityWeather merges a full
 * AreaWeatherInfo into the same list.
 */
package com.zalrevio.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.LCityInfoBean;
import com.zalrevio.bean.LCityWeather;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.bean.SkWeather;
import com.zalrevio.callback.AesCipher;
import com.zalrevio.tools.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LeftCityDataUtil {
	
	private static final String TAG = "LeftCityDataUtil";
	
	private static final String PREFS_NAME = "city_data";
	private static final String KEY_LEFT_CITY_DATA = "leftCityData";
	
	/**
	 * 保存当前界面的城市列表页的数据
	 */
	private static List<LCityWeather> leftCityList = new ArrayList<LCityWeather>();
	
	/** 标志是否正在刷新城市天气列表数据 */
	private static boolean refreshing = false;
	
	/**
	 * Holds the same string as KEY_LEFT_CITY_DATA. Here it only names the file that
	 * getLeftCityFile returns.
	 */
	private static final String CITY_DATA_KEY = "leftCityData";

	/**
	 * Builds a File in the app's internal files directory. The load and save methods here use
	 * SharedPreferences, not this file.
	 */
	private static File getLeftCityFile(Context context) {
		return new File(context.getFilesDir(), CITY_DATA_KEY);
	}
	
	/**
	 * 初始化列表数据,读取SharePreference里左滑列表数据json字符串并解析
	 * @param context
	 */
	public static void loadLeftCityData(Context context) {
		// The start time is used only to log the elapsed milliseconds.
		long time = System.currentTimeMillis();
		// The JSON is read from SharedPreferences, where saveLeftCityData writes it.
		if (getPreferences(context).contains(KEY_LEFT_CITY_DATA)) {
			String dataString = getPreference(context, KEY_LEFT_CITY_DATA);
			LogUtil.d(TAG, "initLeftCityData dataString = " + dataString);
			// An empty stored string leaves the current in-memory list unchanged.
			if (TextUtils.isEmpty(dataString)) {
				return;
			}
			try {
				// If parsing throws, the list keeps its previous contents. A null result is
				// replaced by an empty list just below.
				leftCityList = JSON.parseArray(dataString, LCityWeather.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (leftCityList == null) {
				leftCityList = new ArrayList<LCityWeather>();
			}
		}
		LogUtil.d(TAG, "--------time: " + (System.currentTimeMillis() - time));
	}
	
	/**
	 * 保存左滑列表数据到SharePreference中
	 * @param context
	 */
	public static void saveLeftCityData(Context context) {
		try {
			// An empty list serializes to "[]", which is not empty, so saving an empty list still
			// overwrites the stored data.
			String saveJsonString = JSON.toJSONString(leftCityList);
			LogUtil.d(TAG, "saveLeftCityData saveJsonString = " + saveJsonString);
			if (TextUtils.isEmpty(saveJsonString)) {
				return;
			}
			putPreference(context, KEY_LEFT_CITY_DATA, saveJsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据城市Id查找对应天气
	 * @param cityId
	 * @return	返回null或者LCityWeather
	 */
	public static LCityWeather findCityWeather(String cityId) {
		LCityWeather info = null;
		if (!TextUtils.isEmpty(cityId)) {
			// Iterates over a copy, so the loop does not walk the shared list itself. The first
			// entry with an equal id wins, and that object is the one held in the shared list, so
			// changing it changes the list. A null or empty id returns null.
			List<LCityWeather> cityResult = new ArrayList<LCityWeather>();
			cityResult.addAll(leftCityList);
			for (LCityWeather lCityWeather : cityResult) {
				if (null != lCityWeather &&  lCityWeather.getCityId() != null && lCityWeather.getCityId().equals(cityId)) {
					info = lCityWeather;
					break;
				}
			}
		}
		return info;
	}
	
	/**
	 * 更新左滑界面列表数据
	 * @param context
	 */
	public static void refreshLeftCityData(Context context){
		if (!refreshing) {
			refreshing = true;
			List<MenuItemCity> menuCityList = MenuItemCityUtil.getCityList(context, false);
			
			//删除LeftCityData中不在菜单城市列表里的冗余城市
			if (leftCityList != null && leftCityList.size() >0) {
				Iterator<LCityWeather> iterator = leftCityList.iterator();
				if (iterator != null) {
					while (iterator.hasNext()) {
						LCityWeather result = iterator.next();
						if (menuCityList != null && result != null && !TextUtils.isEmpty(result.getCityId())
								&& !containsCityId(menuCityList, result.getCityId())) {
							iterator.remove();
						}
					}
				}
			}
			
			for (MenuItemCity city : menuCityList) {
				
				LCityWeather weather = LeftCityDataUtil.findCityWeather(city.getAreaId());
				// A cached entry that is not out of date needs no network call.
				if (weather != null && !weather.isOutOfDate()) {
					continue;
				}
				try {
					
					// The fetched text is encrypted. A null decryption result skips the city, and
					// the bytes become a String in the platform default charset. Each city has its
					// own try, so one failure does not stop the others.
					String encryCityData = DataRepository.fetchCitiesTemp(city);
					if (!TextUtils.isEmpty(encryCityData)) {
						AesCipher cipher = new AesCipher();
						byte[] deBytes = cipher.decrypt(encryCityData);
						if (deBytes == null) {
							continue;
						}
						String jsonData = new String(deBytes);
						LCityInfoBean infoBean = JSON.parseObject(jsonData, LCityInfoBean.class);
						LeftCityDataUtil.updateCityWeatherFromBean(infoBean, city.getAreaId());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The broadcast is sent after every refresh, even when nothing changed. The refreshed
			// data is not saved here.
			context.sendBroadcast(new Intent("broadcase_refresh_menuitems"));
			refreshing = false;
		}
	}
	
	/**
	 * 检查城市 cityId 是否存在于 cityList
	 * @param cityList
	 * @param cityId
	 * @return
	 */
	private static boolean containsCityId(List<MenuItemCity> cityList,String cityId) {
		// A linear scan over the menu cities by area id. An empty id always gives false.
		boolean contains = false;
		if (!TextUtils.isEmpty(cityId)) {
			for (MenuItemCity menuItemCity : cityList) {
				if (menuItemCity.getAreaId() != null && menuItemCity.getAreaId().equals(cityId)) {
					contains = true;
					break;
				}
				
			}
		}
		return contains;
	}
	
	/**
	 * 根据城市最新天气更新界面列表数据
	 * @param info AreaWeatherInfo 保存了城市天气信息
	 */
	public static void updateCityWeather(AreaWeatherInfo info) {
		if (info == null) {
			return;
		}
		List<OneDayWeather> days7 = info.getDays7();
		// At least two days are needed: index 0 is taken as today and index 1 as tomorrow.
		// Otherwise the list is left untouched.
		if (days7 == null || days7.size() < 2) {
			return;
		}
		String cityId = info.getCityId();
		if (TextUtils.isEmpty(cityId)) {
			return;
		}
		OneDayWeather today = days7.get(0);
		OneDayWeather tomorrow = days7.get(1);
		SkWeather sk_weather = info.getSk_weather();
		if (leftCityList == null) {
			leftCityList = new ArrayList<LCityWeather>();
		}
		// The first entry with the same city id is updated in place and the method returns. Only
		// when none matches is a new entry appended.
		Iterator<LCityWeather> iterator = leftCityList.iterator();
		while (iterator.hasNext()) {
			LCityWeather result = iterator.next();
			if (result.getCityId() != null && result.getCityId().equals(cityId)) {
				result.setCityName(info.getCityName());
				result.setDayImg(today.getDayImg());
				result.setNightImg(today.getNightImg());
				result.setWholeTemp(today.getWholeTemp());
				result.setDayWea(today.getDayWea());
				result.setNightWea(today.getNightWea());
				
				result.setSecondDayDayImg(tomorrow.getDayImg());
				result.setSecondDayNightImg(tomorrow.getNightImg());
				result.setSecondWholeTemp(tomorrow.getWholeTemp());
				result.setSecondDayWea(tomorrow.getDayWea());
				result.setSecondNightWea(tomorrow.getNightWea());
				
				result.setTime(today.getTime());
				result.setUpdateTime(String.valueOf(System.currentTimeMillis()));
				// The current-conditions object is copied field by field (condition, tips, type),
				// so the list entry does not share the source object.
				if (sk_weather != null) {
					SkWeather skWeather = new SkWeather();
					skWeather.setCondition(sk_weather.getCondition());
					skWeather.setTips(sk_weather.getTips());
					skWeather.setType(sk_weather.getType());
					result.setSk_weather(skWeather);
				}
				return;
			}
		}
		
		LCityWeather result = new LCityWeather();
		result.setCityId(cityId);
		result.setCityName(info.getCityName());
		result.setDayImg(today.getDayImg());
		result.setNightImg(today.getNightImg());
		result.setWholeTemp(today.getWholeTemp());
		result.setDayWea(today.getDayWea());
		result.setNightWea(today.getNightWea());
		
		result.setSecondDayDayImg(tomorrow.getDayImg());
		result.setSecondDayNightImg(tomorrow.getNightImg());
		result.setSecondWholeTemp(tomorrow.getWholeTemp());
		result.setSecondDayWea(tomorrow.getDayWea());
		result.setSecondNightWea(tomorrow.getNightWea());
		
		result.setTime(today.getTime());
		result.setUpdateTime(String.valueOf(System.currentTimeMillis()));
		if (sk_weather != null) {
			SkWeather skWeather = new SkWeather();
			skWeather.setCondition(sk_weather.getCondition());
			skWeather.setTips(sk_weather.getTips());
			skWeather.setType(sk_weather.getType());
			result.setSk_weather(skWeather);
		}
		leftCityList.add(result);	
	}
	
	/**
	 * 根据城市最新天气更新界面列表数据
	 * @param info LCityInfoBean 保存了城市天气信息
	 */
	private static void updateCityWeatherFromBean(LCityInfoBean info, String cityId) {
		// Only a response code of 1 is merged. Any other code, or a null bean, leaves the list
		// unchanged.
		if (info == null || info.getCode() != 1) {
			return;
		}
		if (leftCityList == null) {
			leftCityList = new ArrayList<LCityWeather>();
		}
		LCityWeather data = info.getData();
		// The parsed data takes the menu city's area id, so that later lookups by that id find it.
		data.setCityId(cityId);
		Iterator<LCityWeather> iterator = leftCityList.iterator();
		while (iterator.hasNext()) {
			LCityWeather result = iterator.next();
			if (result.getCityId() != null && result.getCityId().equals(cityId)) {
				result.setCityId(cityId);
				result.setCityName(data.getCityName());
				result.setDayImg(data.getDayImg());
				result.setNightImg(data.getNightImg());
				result.setWholeTemp(data.getWholeTemp());
				result.setDayWea(data.getDayWea());
				result.setNightWea(data.getNightWea());
				
				result.setSecondDayDayImg(data.getDayImg());
				result.setSecondDayNightImg(data.getNightImg());
				result.setSecondWholeTemp(data.getWholeTemp());
				result.setSecondDayWea(data.getDayWea());
				result.setSecondNightWea(data.getNightWea());
				
				result.setTime(data.getTime());
				result.setUpdateTime(String.valueOf(System.currentTimeMillis()));
				SkWeather skWeather = data.getSk_weather();
				if (skWeather != null) {
					SkWeather resultSkWeather = new SkWeather();
					resultSkWeather.setCondition(skWeather.getCondition());
					resultSkWeather.setTips(skWeather.getTips());
					resultSkWeather.setType(skWeather.getType());
					result.setSk_weather(resultSkWeather);
				}
				return;
			}
		}
		// When no entry matches, the parsed object itself is appended, not a copy.
		leftCityList.add(data);
	}
	
	private static SharedPreferences sharedPreferences;

	/**
	 * The instance is created once, from whichever context is passed first, and reused after that.
	 */
	private static SharedPreferences getPreferences(Context context) {
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
		}
		return sharedPreferences;
	}
	
	/**
	 * 存储SharedPreferences,key-value
	 *
	 * @param context
	 * @param key
	 * @param value
	 */
	private static void putPreference(Context context, String key, String value) {
		SharedPreferences sp = getPreferences(context);
		if (sp != null) {
			// An empty key or value is ignored without any error. commit writes synchronously, so
			// the caller waits for the disk write.
			if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(key, value);
				editor.commit();
			}
		}
	}
	
	/**
	 * 从SharedPreferences中读取value
	 *
	 * @param context
	 * @param key
	 * @return
	 */
	private static String getPreference(Context context, String key) {
		SharedPreferences sp = getPreferences(context);
		if (sp != null) {
			if (TextUtils.isEmpty(key)) {
				return null;
			}
			// A key that is not stored returns null.
			return sp.getString(key, null);
		}
		return null;
	}
}
