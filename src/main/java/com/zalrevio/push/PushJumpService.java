/*
 * A started service that handles notification side actions, chosen by the intent action.
 * Dismissing a pull or push notification records analytics and drops its id from
 * NotificationHelper. cancel_notify_alarm drops the id and also cancels the shown notification
 * through NotificationManager. The service stops itself after every command, including one with a
 * null intent or an unknown action.
 */
package com.zalrevio.push;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelvivia.log.Statistics;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.NotificationHelper;
import com.umeng.analytics.MobclickAgent;

public class PushJumpService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {

            if ("delete_notify_pull".equals(intent.getAction())) {// 提醒删除
                MobclickAgent.onEvent(this,
                        "Notice_pop_clear");
                Statistics.onEvent(this, "提醒抹掉，不进入APP");
                cancelNotificationFromIntent(intent);
            } else if ("delete_notify_push".equals(intent.getAction())) {// 推送删除
                MyReceiver.lastNotificationId = -1;
                MobclickAgent.onEvent(this, "Notice_push_clear");

                // Air-quality pushes (push_type "aqi") are counted apart from every other push
                // type.
                if ("aqi".equals(intent.getStringExtra("push_type"))) {
                    Statistics.onEvent(this, "通知栏消息_空气质量_点击划掉");
                    LogUtil.v("PushStat", "通知栏消息_空气质量_点击划掉");
                } else {
                    Statistics.onEvent(this, "推送抹掉，不进入APP");
                    LogUtil.v("PushStat", "推送抹掉，不进入APP");
                }

                cancelNotificationFromIntent(intent);
            } else if ("cancel_notify_alarm".equals(intent.getAction())) {// 定时后取消通知

                // A missing extra gives -1, so nothing is removed or cancelled, but the log line
                // still runs.
                int notifiId = intent.getIntExtra("notificationId", -1);
                if (notifiId != -1) {
                    NotificationHelper.getInstance().removeNotificationId(this, notifiId);
                    NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                    nm.cancel(notifiId);

                }
                LogUtil.v("PushDev", "3 小时到了 取消通知 " + notifiId);
            }



        }

        // All the work is synchronous above, so the service can stop as soon as it returns. The
        // return value is whatever the default Service implementation gives.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Unlike the alarm branch, this only updates NotificationHelper and does not call
     * NotificationManager.cancel.
     */
    private void cancelNotificationFromIntent(Intent intent) {
        int notifiId = intent
                .getIntExtra("notificationId", -1);
        if (notifiId != -1) {
            NotificationHelper.getInstance().removeNotificationId(this, notifiId);
        }
    }

}
