/*
 * Each click cancels any pending deleteRunnable and reposts it 400 ms later, so rapid clicks
 * collapse into a single run.
 */
package com.zalrevio.mainpage;

import android.view.View;

class DelayedShowClickListener implements View.OnClickListener {
    final AlarmListFragment host;

    DelayedShowClickListener(AlarmListFragment alarmListFragment) {
        this.host = alarmListFragment;
    }

    @Override
    public void onClick(View view) {
        host.handler.removeCallbacks(host.deleteRunnable);
        host.handler.postDelayed(host.deleteRunnable, 400);
    }
}
