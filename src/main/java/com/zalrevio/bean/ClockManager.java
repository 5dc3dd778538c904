/*
 * Schedules and cancels alarm-clock firings through AlarmManager, each one a PendingIntent that
 * starts ClockService. Request codes keep the three kinds apart for each clock: the clock id for
 * the main alarm, id+1000 for the snooze and id+1111 for the early wake-up. With
 * FLAG_UPDATE_CURRENT, scheduling under an existing code updates that PendingIntent. Every
 * scheduler cancels its PendingIntent before setting it, so rescheduling replaces the earlier
 * alarm rather than adding a second. The alarm type drops to non-waking RTC on devices flagged by
 * the SystemUtils checks.
 */
package com.zalrevio.bean;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.AlarmClockDbUtil;
import com.zalrevio.services.ClockService;
import com.zalrevio.tools.SystemUtils;

import java.util.Calendar;

public class ClockManager {

    public static void startAlarm(AlarmClock clock, Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context,ClockService.class);
        intent.putExtra("clock_id", clock.getId());
        // The request code is the bare clock id, which cancelAlarm relies on to find this same
        // PendingIntent.
        PendingIntent pi = PendingIntent.getService(context, clock.getId(),intent,  PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, clock.getHour());
        cal.set(Calendar.MINUTE, clock.getMinute());
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);



        boolean isTomorrow = false;

        // A time already reached today, including exactly now, moves to tomorrow. With a 07:00
        // clock at 08:15, the alarm is set for 07:00 tomorrow.
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal.add(Calendar.DATE,1);
            isTomorrow = true;
        }

        // When isMiuiV5 is true, a separate wake-up alarm is set ten minutes early and the main
        // alarm uses non-waking RTC.
        if (SystemUtils.isMiuiV5(context)) {//MIUI V5 上另外设置一个提前唤醒的闹铃
            startAWakeupAlarmForClock(clock, context);
            am.set(AlarmManager.RTC, cal.getTimeInMillis(), pi);
        } else {
            am.set(SystemUtils.isLenovoA788t()?AlarmManager.RTC:AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
        }
        try {
            /*是否是明天的闹铃*/
            if(isTomorrow) {
                // The date is moved back first, so scheduleAlarm receives today's date with the
                // clock's hour and minute in both branches.
                cal.add(Calendar.DATE,-1);
                WeatherCommon.getInstance().scheduleAlarm(clock.getRepeat(), cal);
            }
            else
            {
                WeatherCommon.getInstance().scheduleAlarm(clock.getRepeat(), cal);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 启动稍后再响的闹铃
     * @param clock
     * @param context
     */
    public static void startAlarmFiveMinuteLater(AlarmClock clock,Context context)
    {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context,ClockService.class);
        intent.putExtra("isFiveMinuteLater",true);
        intent.putExtra("clock_id", clock.getId());
        // The offset of 1000 keeps the snooze PendingIntent separate from the same clock's main
        // alarm.
        PendingIntent pi = PendingIntent.getService(context, clock.getId()+1000, intent,  PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Records when the snooze started, as millisecond text, through AlarmClockDbUtil.
        AlarmClockDbUtil.setFiveMinuteLater(context,clock.getId(),System.currentTimeMillis()+"");
        if(SystemUtils.isMiui(context))
        {
            /*miui闹铃兼容处理，10分钟后响*/
            am.cancel(pi);
            // The delay counts from the start of the current minute, because seconds were zeroed.
            // A snooze at 07:03:40 fires at 07:13:00 on this branch and at 07:08:00 on the other.
            am.set(SystemUtils.isMiuiV5(context)? AlarmManager.RTC:AlarmManager.RTC_WAKEUP, cal.getTimeInMillis()+10*1000*60, pi);
        }
        else
        {
            am.cancel(pi);
            am.set(SystemUtils.isLenovoA788t()? AlarmManager.RTC:AlarmManager.RTC_WAKEUP, cal.getTimeInMillis()+5*1000*60, pi);
        }
    }
    /**
     * 重新设置按间隔时间再次响铃的闹铃
     * @param clock 闹铃
     * @param context 上下文
     * @param time 间隔时间
     */
    public static void reStartAlarmFiveMinuteLaterClock(AlarmClock clock,Context context,long time)
    {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context,ClockService.class);
        intent.putExtra("isFiveMinuteLater",true);
        intent.putExtra("clock_id", clock.getId());
        PendingIntent pi = PendingIntent.getService(context, clock.getId()+1000, intent,  PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // time is a millisecond offset from the start of the current minute, not from now.
        am.set(SystemUtils.isMiuiV5(context)|| SystemUtils.isLenovoA788t()? AlarmManager.RTC:AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + time, pi);
    }
    /**
     * 取消闹铃
     *
     * @param clockId
     * @param context
     */
    public static void cancelAlarm(int clockId, Context context) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The Intent has no extras, and PendingIntent matching ignores extras, so this matches the
        // main alarm with request code clockId. Snooze (id+1000) and wake-up (id+1111) alarms are
        // left in place.
        PendingIntent pi = PendingIntent.getService(context, clockId, new Intent(context, ClockService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);

    }


    /**
     * 在闹铃时间前10分钟启动ClockService
     *
     * @param clock
     * @param context
     */
    public static void startAWakeupAlarmForClock(AlarmClock clock, Context context) {
        /*miui闹钟兼容处理*/
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ClockService.class);
        // The offset of 1111 keeps this wake-up separate from the main and snooze alarms. Its
        // Intent carries no clock_id extra.
        PendingIntent pi = PendingIntent.getService(context, clock.getId() + 1111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long currenTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, clock.getHour());
        cal.set(Calendar.MINUTE, clock.getMinute());
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        am.cancel(pi);

        // The time is not moved to the next day. The early wake-up is set only when today's clock
        // time is more than ten minutes ahead; otherwise nothing is scheduled after the cancel.
        if (cal.getTimeInMillis() - currenTime > 10 * 1000 * 60) {
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() - 10 * 1000 * 60, pi);
        }

    }

}
