/*
 * Handles the fired reminder alarm in two steps. First, on the main thread, it re-arms the same
 * slot with PullScheduler. Then, on a new thread, it loads the default city's weather, falls back
 * to the stored copy, and has PullScheduler turn it into message text. Each non-empty text becomes
 * its own notification, and its tap intent, swipe intent and three-hour removal alarm are all
 * keyed by that notification's id.
 */
package com.zalrevio.tools.pullreminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.DataRepository;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.WeatherDataUtil;
import com.zalrevio.push.PushJumpService;
import com.zalrevio.services.IntentHelperService;
import com.zalrevio.tools.NotificationHelper;

/**
 * Receives the one-shot morning and evening reminder alarms that {@link PullScheduler} sets: sets
 * the slot again for its next time, then turns the default city's weather into the reminder
 * notification(s). A tap opens the city's page through IntentHelperService, a swipe reports to
 * PushJumpService, and the notification is taken down three hours later.
 */
public class PullReceiver extends BroadcastReceiver {

    /**
     * 3 x 60 x 60 x 1000 = 10,800,000 ms.
     */
    private static final long CANCEL_AFTER_MS = 3 * 60 * 60 * 1000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context app = context.getApplicationContext();
        // Any action other than the morning one is handled as the evening reminder.
        final boolean isMorning = "pull_morgint_time_over".equals(intent.getAction());
        // Re-armed before the weather work, so a failure while building the notification cannot
        // stop the next alarm of this slot.
        if (isMorning) {
            PullScheduler.scheduleMorningPull(app);
        } else {
            PullScheduler.scheduleNightPull(app);
        }
        // goAsync keeps the broadcast alive past onReceive, and finish in the finally block
        // releases it on every path, errors included.
        final PendingResult result = goAsync();
        new Thread() {
            @Override
            public void run() {
                try {
                    notifyWeather(app, isMorning);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    result.finish();
                }
            }
        }.start();
    }

    private static void notifyWeather(Context context, boolean isMorning) {
        MenuItemCity city = MenuItemCityUtil.getDefaultCity(context);
        // Without a default city that has an area id, nothing is shown.
        if (city == null || TextUtils.isEmpty(city.getAreaId())) {
            return;
        }
        AreaWeatherInfo info = DataRepository.loadAreaWeather(city, context);
        // When a fresh load yields nothing, the stored JSON for the area is parsed instead. info
        // may still be null, and it is passed on to buildPullMessage as it is.
        if (info == null) {
            String cached = WeatherDataUtil.getWeatherData(context, city.getAreaId());
            if (!TextUtils.isEmpty(cached)) {
                info = WeatherCommon.getInstance().parseAreaWeather(cached, city.getAreaId());
            }
        }
        PullScheduler.PullMessage message = PullScheduler.buildPullMessage(context, info, isMorning);
        if (message == null) {
            return;
        }
        // The weather and UV texts are shown independently, each under its own notification id, so
        // one, both or neither may appear.
        if (!TextUtils.isEmpty(message.message)) {
            show(context, city.getAreaId(), message, message.message, message.otherMessageId, "weather");
        }
        if (!TextUtils.isEmpty(message.uvMessage)) {
            show(context, city.getAreaId(), message, message.uvMessage, message.uvMessageId, "uv");
        }
    }

    /**
     * Uses notificationId as the request code of all three PendingIntents, so each notification
     * gets its own set. FLAG_UPDATE_CURRENT swaps in the new extras when one with the same id
     * already exists.
     */
    private static void show(Context context, String areaId, PullScheduler.PullMessage message, String text,
            int notificationId, String pushType) {
        Intent open = new Intent(context, IntentHelperService.class);
        // The action differs per push type, which also keeps the weather and UV open intents
        // apart.
        open.setAction("pull_" + pushType);
        open.putExtra("isNotification", true);
        open.putExtra("push_type", pushType);
        open.putExtra("notificationId", notificationId);
        open.putExtra("redirect_city_id", areaId);
        Intent delete = new Intent(context, PushJumpService.class);
        delete.setAction("delete_notify_pull");
        delete.putExtra("notificationId", notificationId);
        NotificationHelper.getInstance().showAlertNotification(message.weather, "a_" + message.imageUrl, -1,
                message.temperature, text,
                PendingIntent.getService(context, notificationId, open, PendingIntent.FLAG_UPDATE_CURRENT),
                PendingIntent.getService(context, notificationId, delete, PendingIntent.FLAG_UPDATE_CURRENT),
                context, notificationId);
        Intent cancel = new Intent(context, PushJumpService.class);
        cancel.setAction("cancel_notify_alarm");
        cancel.putExtra("notificationId", notificationId);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so the removal can come later than three hours if the
        // device is asleep.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + CANCEL_AFTER_MS,
                PendingIntent.getService(context, notificationId, cancel, PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
