/*
 * The cancel button of the ring dialog only stops the preview player and leaves the chosen ring
 * fields as they are.
 */
package com.zalrevio.mainpage;

import com.zalrevio.view.WeatherDialog;

class RingCancelListener implements WeatherDialog.OnDialogClickListener {
    final ClockEditFragment host;

    RingCancelListener(ClockEditFragment alarmEditFragment) {
        this.host = alarmEditFragment;
    }

    @Override
    public void onClick(WeatherDialog dialog) {
        host.stopPlayer();
    }
}
