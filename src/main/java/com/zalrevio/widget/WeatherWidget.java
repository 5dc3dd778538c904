/*
 * Provider whose instances Widget4x1Updater redraws; it keeps WidgetService running. It starts the
 * service on every update, and again after the base class has dispatched any broadcast if the
 * service is not found among running services. Enabling and disabling record analytics events, and
 * enabling also sets the "is_widget_added" preference.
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

public class WeatherWidget extends AppWidgetProvider {
	public static final String WIDGET_NAME = "widget_name_1";
	public static final String WIDGET_MAIN_TAG = "widget_1_main";
	public static final String CITY_CHANGE_FLAG = "city_change_flag";
	public static final String WIDGET_TIME_TAG = "widget_1_time";
	public static final String WIDGET_DATE_TAG = "widget_1_date";
	public static final String WIDGET_REFRESH_TAG = "widget_1_refresh";

	private static final String TAG = "WeatherWidget";

	public static int instanceCount = 0;

	AppWidgetManager appWidgetManager;
	int[] widgetIds;
	int lastId = -1;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Each update starts the service with fromKey "startservice_widget_onenable", the same
		// extra used when onReceive finds it stopped.
		startWidgetService(context);
		LogUtil.logDebug(TAG, "小组件update");
	}

	private void startWidgetService(Context context) {
		// 启动时创建更新天气到桌面
		Intent serviceIntent = new Intent(context, WidgetService.class);
		// 传入定义widget启动的固定参数
		serviceIntent.putExtra("fromKey", "startservice_widget_onenable");
		context.startService(serviceIntent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Runs when the last instance of this widget is removed.
	 */
	@Override
	public void onDisabled(Context context) {
		reportDeleted(context);
		super.onDisabled(context);
	}

	/**
	 * Runs when the first instance is placed; adding further instances does not call it again.
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		AppStartupHelper.markWidgetAdded(context);
		LogUtil.logDebug(TAG, "小组件enable");
		reportAdded(context);
		PreferenceHelper.getInstance(context).putBoolean("is_widget_added", true);
	}

	private void reportAdded(Context context) {
		// 统计小组件新增
		com.umeng.analytics.MobclickAgent.onEvent(context, "Widget1_New");
	}

	private void reportDeleted(Context context) {
		// 统计小组件移除
		com.umeng.analytics.MobclickAgent.onEvent(context, "Widget1_Delete");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super dispatches update, enable and disable broadcasts to the methods above. An update
		// can therefore start the service there and again here if it is not yet listed as running.
		super.onReceive(context, intent);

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
		// Looks at no more than 30 running services, so a match beyond the first 30 reads as not
		// running; className must be the full name, since equals compares it exactly.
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

}
