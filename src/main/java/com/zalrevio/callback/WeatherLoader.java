/*
 * Loads a city's forecast. fetchWeather downloads JSON by city id, decrypts it with AesCipher when
 * it is hex ciphertext, and parses it. On success it saves the decrypted text and an update time;
 * when the download or parse fails it parses the locally saved copy instead. loadCachedWeather
 * reads only that saved copy. parseWeather builds an AreaWeatherInfo from the "15days" array,
 * split into two day lists, plus optional hourly data and video. getStringOrEmpty turns missing
 * fields into empty strings rather than exceptions.
 */
package com.zalrevio.callback;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.HourData;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.bean.Video;
import com.zalrevio.data.DataRepository;
import com.zalrevio.data.WeatherDataUtil;
import com.zalrevio.http.HttpUtil;
import com.zalrevio.tools.PreferenceHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天气数据加载帮助类
 */
public class WeatherLoader {

	/**
	 * 网络获取天气数据，失败时读取本地数据
	 */
	public static AreaWeatherInfo fetchWeather(String cityId, Context context)
			throws JSONException {

		AreaWeatherInfo weatherInfo = null;

		// String.replace substitutes every occurrence of "id", so the template must contain it
		// only in the file name.
		String url = "http://forecast.example/t/inter/new_mobile_json/id.json"
				.replace("id", cityId);
		String response = HttpUtil.httpGet(context, url);

		if (!TextUtils.isEmpty(response)) {

			// 解密数据
			AesCipher cipher = new AesCipher();
			// When decrypt returns null, for example because the body is plain JSON rather than
			// hex, the original response is parsed unchanged.
			byte[] dec = cipher.decrypt(response);

			if (dec != null) {
				response = new String(dec);
			}

			try {
				// Only JSONException is caught here; other runtime exceptions from parsing reach
				// the caller.
				weatherInfo = parseWeather(response, cityId, context);
			} catch (JSONException e) {
				e.printStackTrace(); // 数据无效时读取本地数据
			}

		}
		// Runs whether or not the download succeeded.
		DataRepository.prefetchNearbyCities(context, cityId, 3);

		if (null != weatherInfo) {
			// 更新本地数据
			WeatherDataUtil.saveWeatherData(context, cityId, response);
			PreferenceHelper.getInstance(context).putString2(
					cityId + "last_update_time", "" + System.currentTimeMillis());
		} else {
			// Parse errors on the cached copy propagate as JSONException, and an empty cache gives
			// null.
			response = WeatherDataUtil.getWeatherData(context, cityId);
			weatherInfo = parseWeather(response, cityId, context);
		}

		return weatherInfo;
	}

	public static AreaWeatherInfo loadCachedWeather(String cityId,
			Context context) throws JSONException {
		String rawData = WeatherDataUtil.getWeatherData(context, cityId);
		AreaWeatherInfo weatherInfo = null;
		if (!TextUtils.isEmpty(rawData)) {
			weatherInfo = parseWeather(rawData, cityId, context);
		}
		return weatherInfo;
	}

	/**
	 * 解析json数据
	 */
	private static AreaWeatherInfo parseWeather(String json, String cityId,
			Context context) throws JSONException {

		AreaWeatherInfo info = null;
		if (!TextUtils.isEmpty(json)) {

			JSONObject obj = new JSONObject(json);
			// A missing "15days" array throws, failing the whole parse, unlike the optional
			// hourData and video below.
			JSONArray dailyWeatherArray = obj.getJSONArray("15days");
			AreaWeatherInfo weatherInfo = null;

			String cityName = "";
			// 封装数据 - 对象
			weatherInfo = new AreaWeatherInfo();
			// 将每天的天气情况组成队列，前7天和后8天分开
			ArrayList<OneDayWeather> list7Days = new ArrayList<OneDayWeather>();
			ArrayList<OneDayWeather> list8to15Days = new ArrayList<OneDayWeather>();
			for (int i = 0; i < dailyWeatherArray.length(); i++) {
				JSONObject dayObj = dailyWeatherArray.getJSONObject(i);
				// 1.城市信息之类
				cityName = getStringOrEmpty(dayObj, "cityName");
				String cnWeek = getStringOrEmpty(dayObj, "cnWeek");
				String cnDate = getStringOrEmpty(dayObj, "cnDate");

				// 2.天气类
				String bTianqi = getStringOrEmpty(dayObj, "bTianqi");
				String yTianqi = getStringOrEmpty(dayObj, "yTianqi");

				String bWendu = getStringOrEmpty(dayObj, "bWendu");
				String yWendu = getStringOrEmpty(dayObj, "yWendu");

				String bFengxiang = getStringOrEmpty(dayObj, "bFengxiang");
				String bFengli = getStringOrEmpty(dayObj, "bFengli");
				String yFengxiang = getStringOrEmpty(dayObj, "yFengxiang");
				String yFengli = getStringOrEmpty(dayObj, "yFengli");

				String bTqimg = getStringOrEmpty(dayObj, "bImg");
				String yTqimg = getStringOrEmpty(dayObj, "yImg");

				OneDayWeather oneDayInfo = new OneDayWeather();
				oneDayInfo.setDayWea(bTianqi);
				oneDayInfo.setDayWeaShort(bTianqi);
				oneDayInfo.setNightWea(yTianqi);
				oneDayInfo.setNightWeaShort(yTianqi);
				oneDayInfo.setTime(cnDate);
				oneDayInfo.setDayTemp(bWendu);
				oneDayInfo.setNightTemp(yWendu);
				oneDayInfo.setDayWindDirection(bFengxiang);
				oneDayInfo.setDayWindLevel(bFengli);
				oneDayInfo.setNightWindDirection(yFengxiang);
				oneDayInfo.setNightWindLevel(yFengli);
				oneDayInfo.setDayImg(bTqimg);
				oneDayInfo.setNightImg(yTqimg);
				// 温度范围，低温在前
				try {
					// Lower value first, e.g. bWendu "3" and yWendu "-2" give "-2~3". If either
					// value is non-numeric, such as an empty string, parseInt throws and the catch
					// falls back to night~day order without comparing.
					if (Integer.parseInt(bWendu) < Integer.parseInt(yWendu)) {
						oneDayInfo.setWholeTemp(bWendu + "~" + yWendu);
					} else {
						oneDayInfo.setWholeTemp(yWendu + "~" + bWendu);
					}
				} catch (Exception e) {
					oneDayInfo.setWholeTemp(yWendu + "~" + bWendu);
				}
				// Indices 0 to 6 go to the first list and the rest to the second, so a 15-entry
				// array gives 7 and 8 days, and seven or fewer entries leave the second list
				// empty.
				if (i < 7) {
					list7Days.add(oneDayInfo);
				} else {
					list8to15Days.add(oneDayInfo);
				}
			}

			// Hourly data and video are optional: any failure is only logged, the field stays
			// unset, and the day lists are still returned.
			try {
				// hourData 逐小时数据解析
				JSONArray hourArray = obj.getJSONArray("hourData");
				ArrayList<HourData> hours = (ArrayList<HourData>) JSON
						.parseArray(hourArray.toString(), HourData.class);
				weatherInfo.setHourData(hours);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// video 视频信息解析
				JSONObject videoObj = obj.getJSONObject("video");
				String vUrl = getStringOrEmpty(videoObj, "url");
				String vDes = getStringOrEmpty(videoObj, "describe");
				// A video is attached only when its url is non-empty; an empty describe is still
				// accepted.
				if (!TextUtils.isEmpty(vUrl)) {
					Video video = new Video();
					video.setUrl(vUrl);
					video.setDescribe(vDes);
					weatherInfo.setVideo(video);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 3.城市基本信息类
			weatherInfo.setCityId(cityId);
			weatherInfo.setCityName(cityName);
			weatherInfo.setDays7(list7Days);
			weatherInfo.setDays8(list8to15Days);

			info = weatherInfo;

		}
		return info;
	}

	private static String getStringOrEmpty(JSONObject obj, String name)
			throws JSONException {

		// A null object, an empty name or a missing key all give "" rather than throwing, so
		// absent day fields become empty strings.
		if (obj == null || TextUtils.isEmpty(name)) {
			return "";
		}

		if (obj.has(name)) {
			return obj.getString(name);
		}
		return "";

	}

}
