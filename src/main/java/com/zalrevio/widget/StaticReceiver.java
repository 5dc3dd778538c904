/*
 * Starts WidgetService for each broadcast it receives, tagging the intent with a fromKey extra
 * chosen by the action; one action also schedules a delayed task.
 */
package com.zalrevio.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.zalrevio.http.NetStateUtils;
import com.zalrevio.services.WidgetService;

/**
 * 监听桌面主题和网络变化
 * 
 * 
 */

public class StaticReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// 启动时创建更新天气到桌面
			Intent serviceIntent = new Intent(context, WidgetService.class);
			// 是否收到广播，广播通知当前可以进行网络连接 连网后更新widget
			if (intent != null && (intent.getAction().equals("android.intent.action.CONTENT_CHANGED") || (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")))) {
				// 如果是网络连接则传入固定参数，更新Widget数据
				if (NetStateUtils.isHttpConnected(context)) {
					// When the content or connectivity action arrives without a working
					// connection, the service is still started, but without a fromKey.
					serviceIntent.putExtra("fromKey", "startservice_widget_net_connected_ok");
				}
			} else if (intent != null && !TextUtils.isEmpty(intent.getAction()) && Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) || Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
				// 系统时间改变或开机完成时，更新Widget数据
				serviceIntent.putExtra("fromKey", "startservice_widget_net_connected_ok");
			} else if (intent != null && "set_tag_after_one_minute".equals(intent.getAction())) {
				// After the delay is scheduled, the service is still started below, with no
				// fromKey.
				scheduleDelayedTag(context);
			} else {
				// 如果是修改使用的皮肤，进行不同的设置
				serviceIntent.putExtra("fromKey", "startservice_widget_changeskin");
			}

			if (serviceIntent != null) {
				context.startService(serviceIntent);
			}

		} catch (Exception e) {
			// A null action reaching the first equals call throws and lands here, and the service
			// is then not started.
			e.printStackTrace();
		}
	}

	private void scheduleDelayedTag(Context context) {
		// The Handler binds to the thread running onReceive, and the runnable runs after 60 * 1000
		// = 60,000 ms.
		new Handler().postDelayed(new PushOnNetworkRunnable(this, context), 60 * 1000);
	}

}
