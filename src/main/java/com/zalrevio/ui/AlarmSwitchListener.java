/*
 * Handles a row switch for one fixed position. Turning it off disables the stored alarm, cancels
 * the scheduled alarm under two request codes and clears the delayed entry. Turning it on enables
 * and schedules it. Either way, the adapter's map and AlarmClock at that position are updated, so
 * the next bind agrees with the switch.
 */
package com.zalrevio.ui;

import android.widget.CompoundButton;

import com.zalrevio.R;
import com.zalrevio.bean.ClockManager;
import com.zalrevio.data.AlarmClockDbUtil;

class AlarmSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final AlarmClockAdapter adapter;
    final int position;

    AlarmSwitchListener(AlarmClockAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The holder comes from the tag AlarmClockAdapter.getView set on the switch, so the colour
        // change hits the row that was toggled.
        AlarmClockAdapter.ViewHolder vh = (AlarmClockAdapter.ViewHolder) buttonView.getTag();
        if (!isChecked) {
            AlarmClockDbUtil.disableAlarmById(adapter.context, adapter.items.get(position).get("id"));
            // The "id" string must parse as an int, or parseInt throws before the maps are
            // updated.
            ClockManager.cancelAlarm(Integer.parseInt(adapter.items.get(position).get("id")), adapter.context);
            // A second request code, offset by 1000, is cancelled too; id 5 cancels 5 and 1005.
            ClockManager.cancelAlarm(Integer.parseInt(adapter.items.get(position).get("id")) + 1000, adapter.context);
            adapter.items.get(position).put("isOpen", "no");
            adapter.alarms.get(position).setIsOpen("no");
            AlarmClockDbUtil.clearFiveMinuteLater(adapter.context, adapter.alarms.get(position).getId());
            vh.timeText.setTextColor(adapter.context.getResources().getColor(R.color.clock_repeate_color));
        } else {
            AlarmClockDbUtil.enableAlarmById(adapter.context, adapter.items.get(position).get("id"));
            adapter.items.get(position).put("isOpen", "yes");
            adapter.alarms.get(position).setIsOpen("yes");
            // Scheduling reads the AlarmClock after setIsOpen("yes"), so it sees the open state.
            ClockManager.startAlarm(adapter.alarms.get(position), adapter.context);
            vh.timeText.setTextColor(adapter.context.getResources().getColor(R.color.w15_blue));
        }
    }
}
