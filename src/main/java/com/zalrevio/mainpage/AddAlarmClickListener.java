/*
 * Handles the add button: sets the shared alarm-removed flag on the WeatherCommon singleton to
 * true, then asks the fragment's callback to switch to fragment 1002.
 */
package com.zalrevio.mainpage;

import android.view.View;

import com.zalrevio.callback.WeatherCommon;

class AddAlarmClickListener implements View.OnClickListener {
    final AlarmListFragment fragment;

    AddAlarmClickListener(AlarmListFragment alarmListFragment) {
        fragment = alarmListFragment;
    }

    @Override
    public void onClick(View v) {
        WeatherCommon.getInstance().setAlarmRemoved(true);
        fragment.callback.changeFragment(1002);
    }
}
