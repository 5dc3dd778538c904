/*
 * Dialog click listener with an empty onClick, so a click through it changes no state in this
 * code.
 */
package com.zalrevio.mainpage;

import com.zalrevio.view.WeatherDialog;

class EmptyDialogListener implements WeatherDialog.OnDialogClickListener {
    final ClockEditFragment host;

    EmptyDialogListener(ClockEditFragment alarmEditFragment) {
        this.host = alarmEditFragment;
    }

    @Override
    public void onClick(WeatherDialog dialog) {

    }
}
