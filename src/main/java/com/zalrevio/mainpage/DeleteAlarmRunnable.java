/*
 * Deletes the long-pressed alarm once the delete button's delay ends: cancels its scheduled
 * alarms, removes its database row, reloads the fragment's lists and closes the popup. It reads
 * fragment.selectedPosition, so a long press must have set it first.
 */
package com.zalrevio.mainpage;

import android.content.Context;

import com.zalrevio.bean.ClockManager;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.AlarmClockDbUtil;
import com.umeng.analytics.MobclickAgent;

class DeleteAlarmRunnable implements Runnable {
    final AlarmListFragment fragment;

    DeleteAlarmRunnable(AlarmListFragment alarmListFragment) {
        fragment = alarmListFragment;
    }

    @Override
    public void run() {
        try {
            MobclickAgent.onEvent(fragment.hostActivity, "clock_float_delete");
            ClockManager.cancelAlarm(fragment.alarms.get(fragment.selectedPosition).getId(), fragment.hostActivity);
            // A second alarm is cancelled under the id plus 1000, e.g. alarm 5 also clears 1005.
            ClockManager.cancelAlarm(fragment.alarms.get(fragment.selectedPosition).getId() + 1000, fragment.hostActivity);
            // The id is read before loadAlarms replaces fragment.alarms, so selectedPosition still
            // points at the row being deleted.
            int can = AlarmClockDbUtil.deleteAlarmClock((Context) fragment.hostActivity, (long) fragment.alarms.get(fragment.selectedPosition).getId());
            fragment.loadAlarms();
            fragment.popupWindow.dismiss();
            fragment.adapter.updateData(fragment.alarmMaps, fragment.alarms);
            // When the delete call returns 0, the removed and widget flags are set and the
            // fragment switches to 1002.
            if (can == 0) {
                WeatherCommon.getInstance().setAlarmRemoved(true);
                WeatherCommon.getInstance().setWidgetOn(true);
                fragment.callback.changeFragment(1002);
            }
        } catch (Exception e) {
            // An exception stops the remaining steps after printing its stack trace; steps already
            // done are not undone.
            e.printStackTrace();
        }
    }
}
