/*
 * Routes taps on weather notifications, push messages and alarm reminders. It removes the tapped
 * notification's id and logs one analytics event. When there is a city id or an alarm jump, it
 * opens NewMainActivity with an action chosen from push_type, broadcasts "clear_address_activity"
 * and stops itself. A start with neither keeps the service running.
 */
package com.zalrevio.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelvivia.log.Statistics;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.tools.NotificationHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 用于接受需要跳转intent service，启动app主界面后停止
 */
public class IntentHelperService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The redirect result is not used; the service stops only inside redirect.
        redirect(intent);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 获取城市推送位置和其他跳转id
     *
     * @param intent 接收到的intent
     * @return 是否已跳转
     */
    private boolean redirect(Intent intent) {
        // A null intent leaves the service running and does nothing.
        if (intent == null) {
            return false;
        }
        // 推送跳转
        String type = intent.getStringExtra("push_type");
        // 跳转城市id（城市推送通知）
        String cityId = intent.getStringExtra("redirect_city_id");
        // 是否点击天气的通知栏跳转
        boolean isNotification = intent.getBooleanExtra("isNotification", false);
        // 是否点击点击推送通知跳转
        boolean isPush = intent.getBooleanExtra("isPush", false);
        // 点击提醒进入天气闹钟主界面
        boolean isJumpToAlarm = intent.getBooleanExtra("jump_to_2345_alarm_clock", false);

        // The flags are tested in order, so isNotification wins over isPush and isPush over
        // isJumpToAlarm; only one event is logged.
        if (isNotification) {

            int notificationId = intent.getIntExtra("notificationId", -1);
            // -1 is the default when the extra is absent, and then no notification id is removed.
            if (notificationId != -1) {
                NotificationHelper.getInstance().removeNotificationId(this, notificationId);
            }

            Statistics.onEvent(getApplicationContext(), "提醒点击，进入APP");
            MobclickAgent.onEvent(getApplicationContext(), "Notice_pop_enter");
        } else if (isPush) {
            int notificationId = intent.getIntExtra("notificationId", -1);
            if (notificationId != -1) {
                NotificationHelper.getInstance().removeNotificationId(this, notificationId);
            }
            MobclickAgent.onEvent(this, "Notice_push_enter");
            Statistics.onEvent(this, "推送点击，进入APP");
        } else if (isJumpToAlarm) {
            Statistics.onEvent(getApplicationContext(), "提醒闹钟，进入APP闹钟");
        }

        // 是否需要跳转
        if (!TextUtils.isEmpty(cityId) || isJumpToAlarm) {
            Intent mIntent = new Intent(this, NewMainActivity.class);
            // The alarm jump overrides push_type. An unknown or missing type sets no action, so
            // the activity opens with its default action.
            if (isJumpToAlarm) {
                mIntent.setAction("action_alarm_clock");
            } else if (isPush || isNotification || !TextUtils.isEmpty(cityId)) {
                if ("aqi".equals(type)) {
                    mIntent.setAction("action_aqi");
                } else if ("weather".equals(type)) {
                    mIntent.setAction("action_select_city");
                } else if ("uv".equals(type)) {
                    mIntent.setAction("action_uv_detail");
                } else if ("uv_tomorrow".equals(type)) {
                    mIntent.setAction("action_uv_tomorrow_detail");
                } else if ("alert".equals(type)) {
                    mIntent.setAction("action_alert");
                }
            }

            // On the alarm path cityId may be null, and it is still put as the extra.
            mIntent.putExtra("redirect_city_id", cityId);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            startActivity(mIntent);

            Intent intent1 = new Intent("clear_address_activity");
            sendBroadcast(intent1);
            stopSelf();
            return true;
        }
        return false;
    }
}
