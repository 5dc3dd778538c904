/*
 * Provider for a third widget that starts WidgetService on each update and whenever a broadcast
 * arrives while the service is not listed as running. Enabling reports a Widget3 analytics event,
 * sets "is_widget_added", and sends a one-time user-count statistic.
 */
package com.zalrevio.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.pelvivia.log.Statistics;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.services.WidgetService;
import com.zalrevio.tools.AppStartupHelper;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.PreferenceHelper;

/**
 * 天气桌面小部件
 * 
 *
 */

public class WeatherWidget3 extends AppWidgetProvider {
	private static final String TAG = "WeatherWidget3";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Each update starts the service with the onenable fromKey.
		startWidgetService(context);
	}

	private void startWidgetService(Context context) {
		// 启动时创建更新天气到桌面
		Intent serviceIntent = new Intent(context, WidgetService.class);
		// 传入定义widget启动的固定参数
		serviceIntent.putExtra("fromKey", "startservice_widget_onenable");
		serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(serviceIntent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		LogUtil.logInfo("widgetdev", "add1X1Widget onEnable");
		super.onEnabled(context);
		AppStartupHelper.markWidgetAdded(context);
		reportAdded(context);
		PreferenceHelper.getInstance(context).putBoolean("is_widget_added", true);
		// 添加1x1小组件用户统计
		if (!PreferenceHelper.getInstance(context).getBoolean("is_1x1_widget_calculator", false)) {
			Statistics.onEvent(context, "1x1小组件的用户量");
			PreferenceHelper.getInstance(context).putBoolean("is_1x1_widget_calculator", true);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Runs after super has dispatched the broadcast, so an update may start the service here
		// as well as in onUpdate.
		if (!WeatherCommon.isServiceRunning(context, WidgetService.class.getName())) {

			startWidgetService(context);
		}
	}

	@Override
	public void onDisabled(Context context) {
		LogUtil.logDebug(TAG, "Widget 3 disable");
		reportDeleted(context);
		super.onDisabled(context);
	}

	private void reportAdded(Context context) {
		// 统计小组件新增
		com.umeng.analytics.MobclickAgent.onEvent(context, "Widget3_New");
	}

	private void reportDeleted(Context context) {
		// 统计小组件移除
		com.umeng.analytics.MobclickAgent.onEvent(context, "Widget3_Delete");
	}
}
