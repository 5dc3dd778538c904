/*
 * Provider for a second widget that starts WidgetService with the onenable fromKey on each update.
 * It starts the service again whenever a broadcast arrives while the service is not listed as
 * running. Enable and disable report Widget2 analytics events, and enable sets the
 * "is_widget_added" preference.
 */
package com.zalrevio.widget;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.services.WidgetService;
import com.zalrevio.tools.AppStartupHelper;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.PreferenceHelper;

import java.util.List;

/**
 * 天气桌面小部件
 * 
 */

public class WeatherWidget2 extends AppWidgetProvider {
	public static final String WIDGET_NAME = "widget_name_2";
	public static final String REFRESH_CLICK_FLAG = "refresh_click_flag";
	private static final String TAG = "WeatherWidget2";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Starts the service on every update, not only the first.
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

	/**
	 * Called when the first instance is placed.
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		AppStartupHelper.markWidgetAdded(context);
		reportAdded(context);
		PreferenceHelper.getInstance(context).putBoolean("is_widget_added", true);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Runs after super has dispatched the broadcast, so an update can reach startWidgetService
		// twice while the service is not yet listed as running.
		if (!WeatherCommon.isServiceRunning(context, WidgetService.class.getName())) {

			startWidgetService(context);
		}
	}

	/**
	 * 判断某个服务是否正在运行的方法
	 * 
	 * @param mContext
	 * @param className
	 *        是包名+服务的类名
	 * @return true代表正在运行，false代表服务没有正在运行
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans at most 30 running services and compares full class names exactly; an empty list
		// returns false straight away.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * Called when the last instance is removed; the removal event is reported before the base
	 * call.
	 */
	@Override
	public void onDisabled(Context context) {
		LogUtil.logDebug(TAG, "Widget 3 disable");
		reportDeleted(context);
		super.onDisabled(context);
	}

	private void reportAdded(Context context) {
		// 统计小组件新增
		com.umeng.analytics.MobclickAgent.onEvent(context, "Widget2_New");
	}

	private void reportDeleted(Context context) {
		// 统计小组件移除
		com.umeng.analytics.MobclickAgent.onEvent(context, "Widget2_Delete");
	}
}
