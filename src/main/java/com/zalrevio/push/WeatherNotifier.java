/*
 * Builds push topic strings for the selected area and subscribes or unsubscribes them through
 * MiPushClient, and also supplies helpers for notification builders, icons and ids. scheduleAlert
 * queues a NotifyTask, which uses isFetching, clearPushTopics, resolveAreaId and subscribeTopics
 * from here. subscribeTopics reads the reminder times from PullScheduler and snaps them with
 * roundTimeToHalfHour. It then turns each enabled switch into topics via the build methods and
 * getPollutionTopics. Switches, the pollution rank and the notification counter live in
 * PreferenceHelper; alert codes and rotating notification ids are plain integers picked from
 * warning text or that stored counter.
 */
package com.zalrevio.push;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zalrevio.R;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.TownUtil;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.DownloadExecutor;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StringUtils;
import com.zalrevio.tools.SystemUtils;
import com.zalrevio.tools.pullreminder.PullScheduler;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 天气通知调度器。
 */
public class WeatherNotifier {
	private static final long DELAY_MS = 4 * 1000L;
	private static final String TYPE_WEATHER = "weather";
	private static final String TYPE_AQI = "aqi";
	private static final String TYPE_ALERT = "alert";
	private static final int INDEX_TODAY = 0;
	private static final int INDEX_TOMORROW = 1;
	private static final int RANK_4 = 4;
	private static final int RANK_5 = 5;
	private static final int RANK_MIN = 3;
	private static final int RANK_MAX = 6;
	/**
	 * Shared with NotifyTask, which sets it true at the start of its run and false after
	 * subscribing; while true, scheduleAlert queues nothing.
	 */
	public static boolean isFetching = false;

	/**
	 * 获取areaid，对城镇区分处理
	 */
	public static String resolveAreaId(Context context) {
		// A town gets the sub-locality id looked up from its area id, any other city its own id,
		// each passed through SystemUtils.extractValueAfterPrefix; with no default city the result
		// is null, and a blank area id is returned as found.
		MenuItemCity defaultCity = MenuItemCityUtil.getDefaultCity(context);
		String areaid = null;
		if(defaultCity != null) {
			areaid = defaultCity.getAreaId();
		}
		if(areaid != null && !areaid.trim().equals("")) {
			if(defaultCity.isTown()) {
				String subAreaId = TownUtil.getSublocalityIdByTownId(context, areaid);
				subAreaId = SystemUtils.extractValueAfterPrefix(subAreaId);
				// When the lookup or extraction yields empty, the town's own area id is returned
				// without extraction.
				if(TextUtils.isEmpty(subAreaId)) {
					//未找到时保留原 areaid
				} else {
					areaid = subAreaId;
				}
			} else {
				areaid = SystemUtils.extractValueAfterPrefix(areaid);
			}
		}
		return areaid;
	}

	/**
	 * 调度（异步）推送主题订阅任务。{@link NotifyTask}
	 */
	public static void scheduleAlert(Context context) {
		// The flag is only raised once the task starts running on the executor, so calls made
		// before then can each queue a task.
		if(!isFetching) {
			DownloadExecutor.getInstance().execute(new NotifyTask(context));
		}
	}

	/**
	 * Unsubscribes each non-empty topic returned by getAllTopic; a null or empty list unsubscribes
	 * nothing.
	 */
	static void clearPushTopics(Context context) {
		//取消当前所有订阅
		List<String> allTopics = MiPushClient.getAllTopic(context);
		LogUtil.d("dev", "================" + (allTopics != null ? allTopics.size() : 0));
		if(allTopics != null && allTopics.size() > 0) {
			for(String topic : allTopics) {
				if(!TextUtils.isEmpty(topic)) {
					MiPushClient.unsubscribe(context, topic, null);
				}
			}
		}
	}

	/**
	 * 根据早晚提醒时间和各通知开关，组成并订阅推送主题，最好在非主线程中完成。
	 */
	static void subscribeTopics(Context context, String areaId) {
		// Each time stays null while its switch is off, and also when rounding fails; the build
		// methods then return null for that time.
		String morningTime = null;
		if(PullScheduler.isMorningSwitchOn(context)) {
			morningTime = PullScheduler.getMorningTime(context);
			morningTime = roundTimeToHalfHour(morningTime);
		}
		String nightTime = null;
		if(PullScheduler.isNightSwitchOn(context)) {
			nightTime = PullScheduler.getNightTime(context);
			nightTime = roundTimeToHalfHour(nightTime);
		}
		//至少有一个时间可用
		if(!TextUtils.isEmpty(morningTime) || !TextUtils.isEmpty(nightTime)) {
			// Example with area A, morning 07:10 and night off: bad weather subscribes A_07:00;
			// pollution at rank 5 subscribes A_aqi_0, A_07:00_5 and A_07:00_6; getting better
			// subscribes A_07:00_1 and A_aqi_1.
			if(isBadWeatherEnabled(context)) {
				//订阅恶劣天气：当前城市id_早晨时间、当前城市id_夜晚时间
				String commonTopic = buildTopic(areaId, morningTime);
				MiPushClient.subscribe(context, commonTopic, null);
				String c = buildTopic(areaId, nightTime);
				MiPushClient.subscribe(context, c, null);

			}
			if(isAqiPollutionEnabled(context)) {
				//订阅aqi污染：areaid_aqi_0 ；areaid_时间_等级

				//aqi: areaid_aqi_0
				String topic = buildAqiTopic(areaId, INDEX_TODAY);
				if(!TextUtils.isEmpty(topic)) {
					MiPushClient.subscribe(context, topic, null);
				}
				//早晨时间对应的各污染等级主题
				List<String> f1Topics = getPollutionTopics(context, areaId, morningTime);
				if(f1Topics != null) {
					for(String f1Topic : f1Topics) {
						MiPushClient.subscribe(context, f1Topic, null);
					}
				}
				//夜晚时间对应的各污染等级主题
				List<String> f2Topics = getPollutionTopics(context, areaId, nightTime);
				if(f2Topics != null) {
					for(String f2Topic : f2Topics) {
						MiPushClient.subscribe(context, f2Topic, null);
					}
				}
			}

			// Subscribes the time topics ending in _1 plus the area's aqi topic with index 1.
			if(isAqiGetBetterEnabled(context)) {
				String commonTopic = buildGetBetterTopic(areaId, morningTime);
				MiPushClient.subscribe(context, commonTopic, null);
				String c = buildGetBetterTopic(areaId, nightTime);
				MiPushClient.subscribe(context, c, null);
				String aqitopic = buildAqiTopic(areaId, INDEX_TOMORROW);
				if(!TextUtils.isEmpty(aqitopic)) {
					MiPushClient.subscribe(context, aqitopic, null);
				}
			}
		}
	}

	/**
	 * 构建notification的基本方法，之后还可以自定义
	 *
	 * @param title  标题，可为空
	 * @param lights 是否开启呼吸灯
	 */
	public static NotificationCompat.Builder buildNotification(Context context, int bigIcon, String title, long[] vibrator, boolean lights) {
		NotificationCompat.Builder builder = null;
		// The icon argument becomes the small icon; defaults turn on system sound, vibration and
		// lights, and a title is set only when non-empty.
		builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(bigIcon);
		if(!TextUtils.isEmpty(title)) {
			builder.setContentTitle(title);
		}
		//基本配置，使用默认铃声、震动和呼吸灯
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		if(vibrator != null) {
			builder.setVibrate(vibrator);
		}
		if(lights) {
			// Green light, on for 1000 ms and off for 300 ms.
			builder.setLights(0xFF00FF00, 1000, 300);
		}
		return builder;
	}

	/**
	 * Returns -1 when the text is empty or contains none of the five colour words; colours are
	 * tested blue, orange, yellow, red, white, so text naming several picks the first in that
	 * order.
	 */
	public static int getWarningIcon(String warData) {
		int warIcon = -1;
		if(!TextUtils.isEmpty(warData)) {

			if(StringUtils.countOccurrences(warData, "蓝色") > 0) {
				warIcon = R.drawable.waring_blue_no;
			} else if(StringUtils.countOccurrences(warData, "橙色") > 0) {
				warIcon = R.drawable.waring_orage_no;
			} else if(StringUtils.countOccurrences(warData, "黄色") > 0) {
				warIcon = R.drawable.waring_yellow_no;
			} else if(StringUtils.countOccurrences(warData, "红色") > 0) {
				warIcon = R.drawable.waring_red_no;
			} else if(StringUtils.countOccurrences(warData, "白色") > 0) {
				warIcon = R.drawable.waring_white_no;
			}
		}
		return warIcon;
	}

	private static final int CODE_AQI = 20001;
	private static final int CODE_WEATHER = 20002;
	private static final int CODE_ALERT = 20003;

	/**
	 * An empty type returns 20003; weather gives 20002 and aqi 20001; any other type checks
	 * warData keywords in the order written, so "雷电大风" gives 20004, while empty text, "暴雨" or no
	 * match keep 20003.
	 */
	public static int getAlertCode(String type, String warData) {
		int result = CODE_ALERT;
		if(!TextUtils.isEmpty(type)) {
			if(TYPE_WEATHER.equals(type)) {
				result = CODE_WEATHER;
			} else if(TYPE_AQI.equals(type)) {
				result = CODE_AQI;
			} else if(TextUtils.isEmpty(warData)) {
			} else if(StringUtils.countOccurrences(warData, "暴雨") > 0) {
				//暴雨沿用默认值
			} else if(StringUtils.countOccurrences(warData, "雷电") > 0) {
				result = 20004;
			} else if(StringUtils.countOccurrences(warData, "大风") > 0) {
				result = 20005;
			} else if(StringUtils.countOccurrences(warData, "结冰") > 0) {
				result = 20006;
			} else if(StringUtils.countOccurrences(warData, "台风") > 0) {
				result = 20007;
			} else if(StringUtils.countOccurrences(warData, "暴雪") > 0) {
				result = 20008;
			} else if(StringUtils.countOccurrences(warData, "寒潮") > 0) {
				result = 20009;
			} else if(StringUtils.countOccurrences(warData, "沙尘暴") > 0) {
				result = 20010;
			} else if(StringUtils.countOccurrences(warData, "高温") > 0) {
				result = 20011;
			} else if(StringUtils.countOccurrences(warData, "干旱") > 0) {
				result = 20012;
			} else if(StringUtils.countOccurrences(warData, "冰雹") > 0) {
				result = 20013;
			} else if(StringUtils.countOccurrences(warData, "霜冻") > 0) {
				result = 20014;
			} else if(StringUtils.countOccurrences(warData, "大雾") > 0) {
				result = 20015;
			} else if(StringUtils.countOccurrences(warData, "霾") > 0) {
				result = 20016;
			}
		}
		return result;
	}

	private static final int CODE_MIN = 21001;
	private static final int CODE_MAX = 21005;
	private static final int CODE_DEFAULT = CODE_MIN;

	/**
	 * 获取下一个可用的通知id，在21001~21005之间<strong>循环</strong>返回
	 */
	public static int nextNotificationId(Context context) {
		int id = 0;
		id = PreferenceHelper.getInstance(context).getInt("news_notification_id_count", 0);
		// The stored counter is an index 0 to 4 (the bounds are written as differences of the code
		// range); any other stored value restarts at 0.
		if(id < CODE_MIN - CODE_MIN || id > CODE_MAX - CODE_MIN) {
			//超出范围时从头开始
			id = 0;
		}
		// The next index is stored before mapping, so the stored value runs 1 to 5. Example:
		// stored 4 writes 5 and returns 21005; the next call reads 5, resets to 0, writes 1 and
		// returns 21001.
		PreferenceHelper.getInstance(context).putInt("news_notification_id_count", id + 1);
		switch(id) {
		case CODE_MIN - CODE_MIN:
			id = CODE_MIN;
			break;
		case 1:
			id = 21002;
			break;
		case 2:
			id = 21003;
			break;
		case 3:
			id = 21004;
			break;
		case 4:
			id = 21005;
			break;
		default:
			id = CODE_DEFAULT;
			break;
		}
		return id;
	}

	public static int getDrawableId(String name, Context context) {
		int id = R.drawable.a_28;
		try {
			// getIdentifier returns 0 for a name with no matching drawable rather than throwing,
			// so the a_28 default is kept only if the lookup throws.
			id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		} catch(Exception e) {
		}
		return id;
	}

	/**
	 * 构建 aqi 订阅主题， sample areaid_aqi_0
	 */
	private static String buildAqiTopic(String areaId, int type) {
		// Returns null for an empty area id; otherwise area A with index 0 gives A_aqi_0.
		String topic = null;
		if(TextUtils.isEmpty(areaId)) {
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(areaId).append("_").append(TYPE_AQI).append("_").append(type);
			topic = sb.toString();
		}
		return topic;
	}

	/**
	 * 构建 aqi getbetter 专用订阅主题，格式 areaid_时间_1
	 */
	private static String buildGetBetterTopic(String areaId, String timeStr) {
		// Returns null when either part is empty; area A at 07:30 gives A_07:30_1.
		StringBuilder sb = new StringBuilder();
		if(TextUtils.isEmpty(areaId) || TextUtils.isEmpty(timeStr)) {
			return null;
		}
		sb.append(areaId).append("_").append(timeStr).append("_").append(1);
		return sb.toString();
	}


	/**
	 * 构建订阅主题，格式 areaid_时间
	 */
	private static String buildTopic(String areaId, String timeStr) {
		// Returns null when either part is empty; area A at 21:00 gives A_21:00.
		StringBuilder sb = new StringBuilder();
		String topic = null;
		if(TextUtils.isEmpty(areaId) || TextUtils.isEmpty(timeStr)) {
			return topic;
		}
		sb.append(areaId).append("_").append(timeStr);
		topic = sb.toString();
		return topic;
	}

	/**
	 * 若当前选中城市是城镇（{@link MenuItemCity#isTown()}），返回其 areaid；否则或无选中城市时，返回 null。
	 */
	public static String getTownAreaId(Context context) {
		MenuItemCity defaultCity = MenuItemCityUtil.getDefaultCity(context);
		String result = null;
		if(defaultCity != null) {
			if(defaultCity.isTown()) {
				result = defaultCity.getAreaId();
			}
		}
		return result;
	}

	/**
	 * 推送总开关，默认开启
	 */
	private static boolean isNotificationEnabled(Context context) {
		return context == null ? false : PreferenceHelper.getInstance(context).getBoolean("notification_master", true);
	}

	/**
	 * 恶劣天气提醒开关，默认开启
	 */
	private static boolean isBadWeatherEnabled(Context context) {
		return context == null ? false : PreferenceHelper.getInstance(context).getBoolean("bad_weather_notification", true);
	}

	/**
	 * AQI污染提醒开关，默认开启
	 */
	private static boolean isAqiPollutionEnabled(Context context) {
		return context == null ? false : PreferenceHelper.getInstance(context).getBoolean("aqi_pollution_notification", true);
	}

	/**
	 * Unlike the bad weather and pollution switches, an unset preference counts as off; a null
	 * context also counts as off.
	 */
	private static boolean isAqiGetBetterEnabled(Context context) {
		return context == null ? false : PreferenceHelper.getInstance(context).getBoolean("aqi_getbetter_notification", false);
	}


	/**
	 * 将推送时间的分钟（10、20、40、50）调整到整点或半点上，其他时间原样返回。
	 * 
	 * @param fullTime
	 *            时间字符串，如 16:10
	 */
	private static String roundTimeToHalfHour(String fullTime) {

		// Empty input returns null.
		if(TextUtils.isEmpty(fullTime)) {
			return null;
		} else {
			try {
				// Input without a colon throws on the minute index and the catch returns null; so
				// does a non-numeric hour when the minute is 50.
				String[] timeStrArrays = fullTime.split(":");
				String hourStr = timeStrArrays[0];
				String minuteStr = timeStrArrays[1];
				StringBuilder sb = new StringBuilder();
				// Only exact two-digit minute strings match: 16:10 gives 16:00, 16:20 and 16:40
				// give 16:30, and 16:30 is returned unchanged.
				if(minuteStr.equals("10")) {
					sb.append(hourStr).append(":").append("00");
					return sb.toString();
				} else if(minuteStr.equals("20") || minuteStr.equals("40")) {
					sb.append(hourStr).append(":").append("30");
					return sb.toString();

				} else if(minuteStr.equals("50")) {

					// The hour is reparsed and zero-padded, so 7:50 gives 08:00, while 7:10 keeps
					// its hour text and gives 7:00.
					int nextHour = Integer.parseInt(hourStr) + 1;
					String nextHourS = String.format(Locale.getDefault(), "%02d:%02d", nextHour, 0);

					return nextHourS;
				} else {
					return fullTime;
				}
			} catch(Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * 获取到 所设污染等级及以上（至6）的订阅主题
	 */
	private static List<String> getPollutionTopics(Context context, String areaId, String fullTime) {
		// Null when context, area or time is missing, which subscribeTopics treats as nothing to
		// subscribe.
		List<String> result = null;
		if(context != null && !TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(fullTime)) {
			// A stored rank of 0, also the value when unset, means rank 3; other values go to
			// buildRankTopics unchanged.
			int rank = PreferenceHelper.getInstance(context).getInt("aqi_pollution_rank", 0);
			if(rank == 0) {
				result = buildRankTopics(areaId, fullTime, RANK_MIN);
			} else {
				result = buildRankTopics(areaId, fullTime, rank);
			}
		}
		return result;
	}

	private static List<String> buildRankTopics(String areaId, String fullTime, int rank) {
		List<String> result = new ArrayList<String>();
		// A rank outside 3 to 6 is replaced by 3, so all four rank topics are built.
		if(rank < RANK_MIN || rank > RANK_MAX) {
			result = buildRankTopics(areaId, fullTime, RANK_MIN);
		} else {
			// One topic per rank from the given rank up to 6 inclusive; rank 5 with area A at
			// 07:00 gives A_07:00_5 and A_07:00_6.
			while(rank <= RANK_MAX) {
				StringBuilder sb = new StringBuilder();

				sb.append(areaId).append("_").append(fullTime).append("_").append(rank++);
				result.add(sb.toString());
			}
		}
		return result;
	}


}
