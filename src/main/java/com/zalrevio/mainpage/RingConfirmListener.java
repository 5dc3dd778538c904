package com.zalrevio.mainpage;

import com.zalrevio.view.WeatherDialog;

/**
 * Saves the ring choice when the dialog is confirmed.
 */
class RingConfirmListener implements WeatherDialog.OnDialogClickListener {
    final ClockEditFragment host;

    RingConfirmListener(ClockEditFragment alarmEditFragment) {
        this.host = alarmEditFragment;
    }

    @Override
    public void onClick(WeatherDialog dialog) {
        // If no ring is chosen, the default title is stored and the label is
        // left alone.
        if (host.selectedRingTitle == null || "".equals(host.selectedRingTitle)) {
            host.alarmClock.setRing("天气语音播报");
        } else {
            host.alarmClock.setRing(host.selectedRingTitle);
            host.ringTextView.setText(host.selectedRingTitle);
        }
    }
}
