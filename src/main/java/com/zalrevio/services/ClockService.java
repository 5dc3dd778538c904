/*
 * Rings an alarm clock. Each start loads the AlarmClock whose id arrives in the extras and decides
 * whether it should ring now, by weekly repeat, by a one-off day of month, or by a repeat list
 * checked against afterIds, the weekdays already handled. When it rings, lockScreen wakes the
 * screen and disables the keyguard. It then either launches LockActivity on the isXiaomi path or
 * shows a LockScreenView through LockWindowManager. The receiver registered in onCreate and a
 * two-minute timeout act on that shared view and alarm. onDestroy releases the wake lock,
 * re-enables the keyguard and restores the music volume saved in onCreate.
 */
package com.zalrevio.services;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.pelvivia.log.Statistics;
import com.zalrevio.activity.LockActivity;
import com.zalrevio.bean.AlarmClock;
import com.zalrevio.bean.ClockManager;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.AlarmClockDbUtil;
import com.zalrevio.lockscreen.LockScreenView;
import com.zalrevio.lockscreen.LockWindowManager;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.SystemUtils;
import com.zalrevio.tools.UnlockState;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

public class ClockService extends Service {
    int value;
    ClockBroadReceiver receiver = null;
    IntentFilter filter = null;
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
    KeyguardManager.KeyguardLock keyguardLock = null;
    /**
     * Replaced on every start that carries extras, and kept from the previous start when a start
     * carries none; the receiver and lockScreen both read it.
     */
    AlarmClock clock = null;
    /**
     * Set only on the overlay path in lockScreen, so it stays null when LockActivity is used
     * instead.
     */
    LockScreenView lockView = null;
    PreferenceHelper sp = null;
    /**
     * Recomputed on every start from SystemUtils.isMiui or SystemUtils.isCoolpad5210A, and chooses
     * between LockActivity and the window overlay.
     */
    boolean isXiaomi = false;
    /**
     * Set by lockScreen so that onDestroy closes the analytics page only when one was opened.
     */
    boolean isClockCome = false;
    AudioManager am = null;
    /**
     * Music volume captured in onCreate and written back in onDestroy, whatever the ringing
     * changed in between.
     */
    int musicStreamVolumn = 0;

    /**
     * Id of the alarm this service is already ringing; -1 means none. A repeated start for the
     * same id returns early, so one alarm never rings twice in one service life.
     */
    int currClockId = -1;

    private final int MSG_DEAL_TIME_OUT = 1001;

    /**
     * The no-argument Handler binds to the thread that creates the service, so the timeout runs on
     * the main thread together with the receiver and the overlay.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DEAL_TIME_OUT:
                    LogUtil.debug("kestrel-ClockService", "MSG_DEAL_TIME_OUT");
                    if (lockView != null) {
                        // On timeout the ringing alarm is snoozed before the service stops, so an
                        // ignored alarm comes back rather than being lost.
                        lockView.snoozeAlarm();
                    }
                    ClockService.this.stopSelf();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        musicStreamVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        receiver = new ClockBroadReceiver();
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("action_unclock");
        registerReceiver(receiver, filter);
        // 2 * 60 * 1000 = 120000 ms; after two minutes the service stops itself unless onDestroy
        // has already removed this message.
        mHandler.sendEmptyMessageDelayed(MSG_DEAL_TIME_OUT, 2 * 60 * 1000);
    }

    int volumnCount = 0;
    int max = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on every start, before the unlocked check, so alarms are rescheduled even when
        // nothing rings.
        WeatherCommon.getInstance().restartAlarms(this);

        // When UnlockState reports unlocked nothing rings; the service still runs until the
        // timeout stops it.
        if (UnlockState.getInstance(this).isUnlocked()) {
            return super.onStartCommand(intent, flags, startId);
        }

        // Taken before any alarm UI is shown, so it describes the app that was in front when the
        // alarm fired.
        boolean isAppBackground = isApplicationBroughtToBackground(this);

        if (SystemUtils.isMiui(this) || SystemUtils.isCoolpad5210A()) {
            isXiaomi = true;
        } else {
            isXiaomi = false;
        }
        // 从intent中拿到设置的id
        boolean isFiveMinuteLater = false;
        if (intent != null) {
            Bundle mBundle = intent.getExtras();
            if (mBundle != null) {
                isFiveMinuteLater = mBundle.getBoolean("isFiveMinuteLater");
                // getInt returns 0 when the key is missing.
                int id = mBundle.getInt("clock_id");
                clock = AlarmClockDbUtil.queryAlarmClock(this, id);
            }
            // A snooze restart skips the currClockId check and the day and repeat checks and rings
            // straight away.
            if (isFiveMinuteLater && clock != null) {
                lockScreen(isAppBackground);
                return super.onStartCommand(intent, flags, startId);
            }
        }
        if (clock == null || clock.getId() == currClockId) {
            return super.onStartCommand(intent, flags, startId);
        }

        // A second alarm is pushed back five minutes when another is already ringing: on the
        // isXiaomi path that is the isSameDay flag, otherwise an overlay that is already shown.
        if (isXiaomi) {
            if (!WeatherCommon.getInstance().isSameDay()) {
                currClockId = clock.getId();
            } else {
                ClockManager.startAlarmFiveMinuteLater(clock, this);
                return super.onStartCommand(intent, flags, startId);
            }
        } else {
            if (!LockWindowManager.getInstance(this).isShown()) {
                currClockId = clock.getId();
            } else {
                ClockManager.startAlarmFiveMinuteLater(clock, this);
                return super.onStartCommand(intent, flags, startId);
            }
        }
        if (clock == null) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        // Only the exact string "yes" counts as ringing every week.
        if (!"yes".equals(clock.isRingEveryWeek())) {
            // 如果闹钟不是每周响，接下来判断日期
            StringBuilder repeat = new StringBuilder(clock.getRepeat());
            // 如果是单次
            if (repeat.length() <= 1) {
                // Only the day of the month is compared. For example, getDay() 5 rings on the 5th
                // and not on the 6th; month and year play no part.
                String currentDay = String.valueOf(Calendar.getInstance().get(Calendar.DATE));
                String alarmDay = String.valueOf(clock.getDay());
                if (alarmDay.equals(currentDay)) { // 闹钟日期等于今日日期
                    // Today's weekday string is stored both in the database and on the in-memory
                    // clock before ringing.
                    AlarmClockDbUtil.addAfterId(clock, WeatherCommon.getInstance().getWeekdayString(), this);
                    clock.setAfterIds(WeatherCommon.getInstance().getWeekdayString());
                    lockScreen(isAppBackground);
                }
            } else {
                // contains is a substring test on afterIds; a match means this repeat alarm was
                // already handled today, so it returns without ringing.
                if (clock.getAfterIds() != null && !clock.getAfterIds().equals("") && clock.getAfterIds().contains(WeatherCommon.getInstance().getWeekdayString())) {
                    return super.onStartCommand(intent, flags, startId);
                } else {
                    // Today is recorded even when the repeat list does not include it, so a later
                    // start the same day returns early at the check above.
                    AlarmClockDbUtil.addAfterId(clock, WeatherCommon.getInstance().getWeekdayString(), this);
                    String afterIds = clock.getAfterIds();
                    if (afterIds == null || afterIds.trim().equals("")) {
                        clock.setAfterIds(WeatherCommon.getInstance().getWeekdayString());
                    } else {
                        if (!afterIds.contains(WeatherCommon.getInstance().getWeekdayString())) {
                            clock.setAfterIds(afterIds.concat(WeatherCommon.getInstance().getWeekdayString()));
                        }
                    }
                    if (clock.getRepeat().contains(WeatherCommon.getInstance().getWeekdayString())) {
                        lockScreen(isAppBackground);
                    }
                }
            }
        } else {
            if (clock.getRepeat().contains(WeatherCommon.getInstance().getWeekdayString())) {
                lockScreen(isAppBackground);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Starts analytics, turns the screen on and removes the keyguard, then shows the alarm UI or
     * defers the alarm by five minutes when another is showing.
     */
    private void lockScreen(boolean isAppBackground) {
        isClockCome = true;

        MobclickAgent.onPageStart("LockActivity");
        MobclickAgent.onResume(this);
        Statistics.onResume(this);

        try {
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

            // Together the two flags turn the screen on; the lock is held until onDestroy releases
            // it.
            wakeLock = this.powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "screen_on");

            wakeLock.acquire();// 点亮
            // 解除锁屏
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

            // Created once and reused; onDestroy re-enables it and sets it back to null.
            if (keyguardLock == null) {
                keyguardLock = keyguardManager.newKeyguardLock("my_lockscreen");
            }

            keyguardLock.disableKeyguard();

        } catch (Exception e) {
            // A failure while waking or unlocking is only logged, and the alarm UI is still shown.
            LogUtil.error("ClockService", e.getLocalizedMessage() + "");
        }

        //小米
        if (isXiaomi) {
            if (!WeatherCommon.getInstance().isSameDay()) {
                Intent lockIntent = new Intent(ClockService.this, LockActivity.class);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Set only when another app's task is on top, so that app's task stack is not
                // mixed with LockActivity.
                if (isAppBackground) {
                    lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                // Once set, later alarms on this path are pushed back five minutes at
                // onStartCommand and below.
                WeatherCommon.getInstance().setSameDay(true);
                Bundle mBundle = new Bundle();
                mBundle.putInt("clock_id", clock.getId());
                mBundle.putBoolean("isAppBackground", isAppBackground);
                lockIntent.putExtras(mBundle);
                startActivity(lockIntent);
            } else {
                ClockManager.startAlarmFiveMinuteLater(clock, ClockService.this);
            }
        } else {
            try {
                if (!LockWindowManager.getInstance(ClockService.this).isShown()) {
                    lockView = new LockScreenView(ClockService.this, clock);
                    LockWindowManager.getInstance(ClockService.this).setView(lockView.getView());

                    LockWindowManager.getInstance(ClockService.this).show();
                } else {
                    ClockManager.startAlarmFiveMinuteLater(clock, ClockService.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public boolean isApplicationBroughtToBackground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is inspected. The result is true when its package differs from
            // this app's, and false on an empty list or any exception.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets a later instance of the service accept any alarm id.
        currClockId = -1;
        // Stops a pending timeout from reaching a service that is already destroyed.
        mHandler.removeMessages(MSG_DEAL_TIME_OUT);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        if (wakeLock != null) {
            wakeLock.release();
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
        if (isClockCome) {
            MobclickAgent.onPageEnd("LockActivity");
            MobclickAgent.onPause(this);
            Statistics.onPause(this);
            isClockCome = false;
        }

        if (am != null) {
            // FLAG_REMOVE_SOUND_AND_VIBRATE keeps the volume change itself silent.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, musicStreamVolumn, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }

    }

    class ClockBroadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //更新时间
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                // Only the overlay has a clock to refresh; LockActivity updates its own.
                if (!isXiaomi && lockView != null) {
                    lockView.updateTime();
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (clock != null) {
                    try {
                        // Turning the screen off snoozes the alarm for five minutes. The inner try
                        // keeps a failure in stopping the ring or hiding the overlay from skipping
                        // stopSelf.
                        ClockManager.startAlarmFiveMinuteLater(clock, context);
                        try {
                            lockView.stopRinging();//挂断
                            LockWindowManager.getInstance(ClockService.this).hide();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ClockService.this.stopSelf();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if ("action_unclock".equals(intent.getAction())) {
                if (lockView != null) {
                    lockView.unlock();
                }
            }
        }
    }

}
