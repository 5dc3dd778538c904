/*
 * Opens a tapped alarm row: stores that row's AlarmClock in the WeatherCommon singleton, sets the
 * alarm-removed flag to false, and switches to fragment 1002.
 */
package com.zalrevio.mainpage;

import android.view.View;
import android.widget.AdapterView;

import com.zalrevio.callback.WeatherCommon;

class AlarmItemClickListener implements AdapterView.OnItemClickListener {
    final AlarmListFragment fragment;

    AlarmItemClickListener(AlarmListFragment alarmListFragment) {
        fragment = alarmListFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes fragment.alarms, which is the list the adapter was built from.
        WeatherCommon.getInstance().setAlarmClock(fragment.alarms.get(position));
        WeatherCommon.getInstance().setAlarmRemoved(false);
        fragment.callback.changeFragment(1002);
    }
}
