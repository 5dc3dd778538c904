/*
 * Handles Xiaomi push callbacks. Pass-through messages hold JSON, and createNotification turns
 * them into a weather notification only when the extras say type weather_push and the area id
 * matches the user's area; otherwise the alias is unset and nothing is shown. Clicking a
 * notification message opens WebViewActivity with the message content as its URL. Command results
 * only log successful topic subscriptions and registration.
 */
package com.zalrevio.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvivia.log.Statistics;
import com.zalrevio.activity.WebViewActivity;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.services.IntentHelperService;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.NotificationHelper;
import com.zalrevio.tools.SystemUtils;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONObject;

public class MIPUSHReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {// 接收透传消息
        // The alias is passed on as the messageId argument, which createNotification uses only to
        // unset that alias.
        String alias = message.getAlias();
        processCustomMessage(context, message.getContent(), alias);
    }

    @Override
    public void onNotificationMessageArrived(Context context,
                                             MiPushMessage message) {// 接收通知消息
        Statistics.onEvent(context, "通知栏_弹出资讯消息");
    }

    @Override
    public void onNotificationMessageClicked(Context context,
                                             MiPushMessage message) {// 处理用户点击通知消息

        // Clears the push client's notifications before opening the page.
        MiPushClient.clearNotification(context.getApplicationContext());

        String title = message.getTitle();
        String description = message.getDescription();
        String content = message.getContent();

        LogUtil.v("PushDev", "title == " + title);
        LogUtil.v("PushDev", "desc == " + description);
        LogUtil.v("PushDev", "content == " + content);

        // The content is treated as the page URL, and the title becomes the page title.
        dealWithNewsNotification(context, title, content);

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arg = message.getCommandArguments();
        // The first command argument, or null when there are none. The topic branches log it as
        // the topic.
        String cmdArg1 = ((arg != null && arg.size() > 0) ? arg.get(0)
                : null);

        // result code 0 means the command succeeded
        if ("register".equals(command)) {

        } else if ("set-alias".equals(command)) {

        } else if ("unset-alias".equals(command)) {

        } else if ("set-account".equals(command)) {

        } else if ("unset-account".equals(command)) {

        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                LogUtil.v("PushDev", "SUBSCRIBE topic == " + cmdArg1);
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                LogUtil.v("PushDev", "UNSUBSCRIBE topic == " + cmdArg1);
            }
        } else if ("accept-time".equals(command)) {

        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arg = message.getCommandArguments();
        String cmdArg1 = ((arg != null && arg.size() > 0) ? arg.get(0)
                : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                LogUtil.v("PushDev", "注册成功 == " + cmdArg1);
            }
        }
    }

    private void processCustomMessage(Context context, String message, String messageId) {
        // Null or empty content shows nothing and records no analytics event.
        if (!TextUtils.isEmpty(message)) {
            createNotification(context, message, messageId);
            MobclickAgent.onEvent(context, "Notice_push_show");
        }
    }

    /**
     * 创建通知
     */
    public void createNotification(Context context,
                                   String messageContent, String messageId) {

        try {
            // Any parse or lookup failure is caught below and only printed, so a malformed message
            // shows no notification.
            JSONObject obj = new JSONObject(messageContent);

            // msg_content and push_type are read from the top level, and every other field from
            // the extras object, which is the shape PushTestSender builds.
            String message = SystemUtils.getString(obj, "msg_content");
            JSONObject entry = SystemUtils.getJSONObject(obj, "extras");

            String type = SystemUtils.getString(entry, "type");
            if (!"weather_push".equals(type))
                return;

            String weatherIcon = SystemUtils.getString(entry, "weather_icon");
            String weatherType = SystemUtils.getString(entry, "weather");
            String tempRange = SystemUtils.getString(entry, "temp_range");
            String areaId = SystemUtils.getString(entry, "areaid");
            String pushType = SystemUtils.getString(obj, "push_type");
            // When there is no area id, or it differs from the user's area, the alias is dropped
            // and nothing is shown.
            if (TextUtils.isEmpty(areaId)) {
                MiPushClient.unsetAlias(context, messageId, null);
                return;
            }

            String defaultCityId = WeatherNotifier.resolveAreaId(context);
            if (!areaId.equals(defaultCityId)) {
                MiPushClient.unsetAlias(context, messageId, null);
                return;
            }

            // Both intents get the same id, so the tap and delete paths refer to the same
            // notification.
            int notificationId = WeatherNotifier.getAlertCode(pushType, message);

            Intent mIntent = new Intent(context, IntentHelperService.class);
            // PendingIntent matching compares the action but not the extras, so using the area id
            // as the action keeps intents for different areas distinct.
            mIntent.setAction(areaId + "");
            mIntent.putExtra("push_type", pushType);
            mIntent.putExtra("notificationId", notificationId);
            mIntent.putExtra("isPush", true);

            Intent notificationDeletedIntent = new Intent(context, PushJumpService.class);
            notificationDeletedIntent.setAction("delete_notify_push");
            notificationDeletedIntent.putExtra("push_type", pushType);
            notificationDeletedIntent.putExtra("notificationId", notificationId);

            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationDeletedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 请求码超过100后从0重新计数
            if (MyReceiver.requestCodeCounter > 100) {
                MyReceiver.requestCodeCounter = 0;
            }

            mIntent.putExtra("redirect_city_id", MenuItemCityUtil.getDefaultCity(context).getAreaId());
            // Each notification takes two consecutive request codes from the shared counter: one
            // for the tap and one for the delete. Counter 100 gives codes 100 and 101, and the
            // next message sees 102 and restarts at 0. FLAG_UPDATE_CURRENT refreshes the extras of
            // a matching tap intent, while FLAG_CANCEL_CURRENT replaces a matching delete intent.
            PendingIntent pendingIntent = PendingIntent.getService(context, MyReceiver.requestCodeCounter++, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // 点击通知删除的pendingIntent
            // 通知条消失时的事件动作
            PendingIntent pendingIntentDeleted = PendingIntent.getService(context, MyReceiver.requestCodeCounter++, notificationDeletedIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            int warningIcon = WeatherNotifier.getWarningIcon(message);

            NotificationHelper.getInstance().showAlertNotification(weatherType, weatherIcon,
                    warningIcon, tempRange, message, pendingIntent, pendingIntentDeleted, context, notificationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the news page from a receiver context. Starting an activity outside an Activity
     * requires FLAG_ACTIVITY_NEW_TASK, and CLEAR_TOP removes activities above an existing
     * WebViewActivity.
     */
    private void dealWithNewsNotification(Context context, String title, String splice) {
        Intent intent = new Intent(context,
                WebViewActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                |Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("2345action_news_view_jump");

        intent.putExtra("Type", "news");
        intent.putExtra("URL", splice);
        intent.putExtra("Title", title);
        intent.putExtra("Data", "");
        intent.putExtra("ShowShare", false);

        intent.putExtra("backMain", true);

        intent.putExtra("notifiId", -1);


        context.startActivity(intent);
    }

}
