/*
 * Makes the alarm at selectedPosition the current alarm in WeatherCommon, with its removed flag
 * false. It then dismisses the popup, asks the callback to change to fragment 1002 and logs the
 * clock_float_edit analytics event. Any exception, such as a bad index, is printed and skips the
 * remaining steps.
 */
package com.zalrevio.mainpage;

import com.zalrevio.callback.WeatherCommon;

class ClockFloatDeleteRunnable implements Runnable {
    final AlarmListFragment host;

    ClockFloatDeleteRunnable(AlarmListFragment alarmListFragment) {
        this.host = alarmListFragment;
    }

    @Override
    public void run() {
        try {
            WeatherCommon.getInstance().setAlarmClock(host.alarms.get(host.selectedPosition));
            WeatherCommon.getInstance().setAlarmRemoved(false);
            host.popupWindow.dismiss();
            host.callback.changeFragment(1002);
            com.umeng.analytics.MobclickAgent.onEvent(host.hostActivity, "clock_float_edit");
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }
}
