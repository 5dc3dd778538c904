/*
 * Runnable, queued by WeatherNotifier.scheduleAlert, that unsubscribes the current push topics,
 * waits, then re-subscribes the resolved area's reminder topics plus one topic named by the area
 * id, provided an area is set and the master switch is on.
 */
package com.zalrevio.push;

import android.content.Context;
import android.text.TextUtils;

import com.zalrevio.tools.PreferenceHelper;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 推送主题订阅任务：取消已有订阅，等待片刻后按当前城市重新订阅。
 */
final class NotifyTask implements Runnable {
	private final Context context;

	NotifyTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			// Raised first so that scheduleAlert queues nothing more while this task runs.
			WeatherNotifier.isFetching = true;
			WeatherNotifier.clearPushTopics(context.getApplicationContext());//取消当前所有订阅
			// A four-second pause between the unsubscribe calls and the new subscriptions; an
			// interrupt lands in the catch below.
			Thread.sleep(4000L);
			final String AreaId = WeatherNotifier.resolveAreaId(context);	// 未选择城市时为空
			if(!TextUtils.isEmpty(AreaId)) {
				if(PreferenceHelper.getInstance(context.getApplicationContext()).getBoolean("notification_master", true)) {
					WeatherNotifier.subscribeTopics(context.getApplicationContext(), AreaId);//注册提醒
					//订阅城市id主题
					MiPushClient.subscribe(context.getApplicationContext(), AreaId, null);
				}
			}
			WeatherNotifier.isFetching = false;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
