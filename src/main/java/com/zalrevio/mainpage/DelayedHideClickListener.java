/*
 * Each click cancels any pending changeRunnable and reposts it 400 ms later, so a burst of clicks
 * runs it once, after the last click.
 */
package com.zalrevio.mainpage;

import android.view.View;

class DelayedHideClickListener implements View.OnClickListener {
    final AlarmListFragment host;

    DelayedHideClickListener(AlarmListFragment alarmListFragment) {
        this.host = alarmListFragment;
    }

    @Override
    public void onClick(View view) {
        host.handler.removeCallbacks(host.changeRunnable);
        host.handler.postDelayed(host.changeRunnable, 400);
    }
}
