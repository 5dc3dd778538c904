/*
 * Each loader builds a URL under the single API base, fetches it through HttpUtil, parses the body
 * with fastjson or WeatherCommon, and caches the results that succeed. Weather goes to
 * WeatherDataUtil; nearby cities and AQI ranks go to PreferenceHelper under fixed keys. A failed
 * or empty response leaves any earlier cache as it was. getCachedNearbyCities only has data after
 * prefetchNearbyCities has succeeded for the same cityId.
 */
package com.zalrevio.data;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zalrevio.bean.ActiveInfo;
import com.zalrevio.bean.AqiHistory;
import com.zalrevio.bean.AqiRank;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.LivingIndexKnowledge;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.http.HttpUtil;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StoragePathHelper;

import java.util.List;

/**
 * 国内天气、左侧菜单温度、附近城市、AQI 排名与历史、活动、生活指数小知识的网络加载与缓存。
 * 国际城市的天气由 WeatherLoader 加载。
 */
public class DataRepository {

	private static final String API = "http://weather.example/api/";

	/**
	 * 城市在接口路径中的写法：乡镇为 "town/" 加去掉前缀的 id，其余为 areaId
	 */
	private static String areaPath(BaseArea area) {
		// E.g. a town whose getRealAreaId() is "101" gives "town/101", so its weather URL ends
		// "weather/town/101.json".
		return area.isTown() ? "town/" + area.getRealAreaId() : area.getAreaId();
	}

	/**
	 * 从网络获取国内天气，解析成功时写入本地缓存；失败返回 null
	 */
	public static AreaWeatherInfo loadAreaWeather(BaseArea area, Context context) {
		// httpGet is given the context, so the server's Date header is saved as well.
		String json = HttpUtil.httpGet(context, API + "weather/" + areaPath(area) + ".json");
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		// The cache below is keyed by getAreaId(), not by the path used in the URL.
		AreaWeatherInfo info = WeatherCommon.getInstance().parseAreaWeather(json, area.getAreaId());
		if (info != null) {
			// The JSON is saved only once it parses, so a bad response never replaces good cached
			// data.
			WeatherDataUtil.saveWeatherData(context, area.getAreaId(), json);
		}
		return info;
	}

	/**
	 * 左侧菜单城市的温度，返回加密的十六进制文本（解密后为 LCityInfoBean）
	 */
	public static String fetchCitiesTemp(MenuItemCity city) {
		// No context is passed, so this request does not record the server time.
		return HttpUtil.get(API + "citytemp/" + areaPath(city) + ".json");
	}

	/**
	 * 获取附近的 count 个城市并缓存，供 getCachedNearbyCities 读取
	 */
	public static void prefetchNearbyCities(Context context, String cityId, int count) {
		String json = HttpUtil.httpGet(context, API + "nearby/" + cityId + ".json?num=" + count);
		if (!TextUtils.isEmpty(json)) {
			// Only a non-empty body is stored; on failure the previous cached list stays.
			PreferenceHelper.getInstance(context).putString2("nearby_cities_" + cityId, json);
		}
	}

	/**
	 * 缓存的附近城市 [{"id","name","py"}]，没有时为 ""
	 */
	public static String getCachedNearbyCities(Context context, String cityId) {
		return PreferenceHelper.getInstance(context).getString("nearby_cities_" + cityId, "");
	}

	/**
	 * 活动列表；picpath 为活动图片下载后的本地路径（与 DBActiveDataUtil.downloadFile 一致）
	 */
	public static List<ActiveInfo> loadActiveInfos(Context context) {
		List<ActiveInfo> actives = null;
		try {
			// A failed request or bad JSON leaves actives null, and null is returned.
			actives = JSON.parseArray(HttpUtil.httpGet(context, API + "active.json"), ActiveInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (actives != null) {
			for (ActiveInfo info : actives) {
				String url = info.getPicurl();
				// The path keeps the URL's last segment with its slash: ".../img/a.png" gives
				// storage dir + "/a.png"; an empty URL gives the directory itself.
				info.setPicpath(StoragePathHelper.getStorageDirPath(context)
						+ (TextUtils.isEmpty(url) ? "" : url.substring(url.lastIndexOf("/"))));
			}
		}
		return actives;
	}

	/**
	 * 城市的 AQI 历史（逐小时、逐日、监测点）；code 为 1 时有效
	 */
	public static AqiHistory loadAqiHistory(Context context, String areaId) {
		String json = HttpUtil.httpGet(context, API + "aqi/history/" + areaId + ".json");
		AqiHistory history = JSON.parseObject(json, AqiHistory.class);
		if (history != null) {
			// Stamps the history with its area and load time for the caller.
			history.mAreaId = areaId;
			history.mUpdatetime = System.currentTimeMillis();
		}
		return history;
	}

	/**
	 * 从网络获取全国 AQI 排名（由好到差），成功时写入 aqi_rank_json 和 aqi_rank_update_time
	 */
	public static List<AqiRank> loadAqiRanks(Context context) {
		String json = HttpUtil.httpGet(context, API + "aqi/rank.json");
		List<AqiRank> ranks = parseAqiRanks(json);
		// An empty list is returned but not cached, so it never replaces an earlier ranking.
		if (ranks != null && ranks.size() > 0) {
			PreferenceHelper.getInstance(context).putString2("aqi_rank_json", json);
			PreferenceHelper.getInstance(context).putLong("aqi_rank_update_time", System.currentTimeMillis());
		}
		return ranks;
	}

	/**
	 * Returns null on unparsable JSON; it can also read the text cached under aqi_rank_json.
	 */
	public static List<AqiRank> parseAqiRanks(String json) {
		try {
			return JSON.parseArray(json, AqiRank.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static List<LivingIndexKnowledge> loadLivingIndexKnowledge(Context context) {
		try {
			// Fetch and parse failures both end as null.
			return JSON.parseArray(HttpUtil.httpGet(context, API + "lifeKnowledge.json"), LivingIndexKnowledge.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
