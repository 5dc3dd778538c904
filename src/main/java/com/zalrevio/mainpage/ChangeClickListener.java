/*
 * Handles the change button of the lower popup by scheduling the fragment's changeRunnable 400 ms
 * later on its handler.
 */
package com.zalrevio.mainpage;

import android.view.View;

class ChangeClickListener implements View.OnClickListener {
    final AlarmListFragment fragment;

    ChangeClickListener(AlarmListFragment alarmListFragment) {
        fragment = alarmListFragment;
    }

    @Override
    public void onClick(View v) {
        // Removing first keeps repeated taps from queuing the runnable more than once.
        fragment.handler.removeCallbacks(fragment.changeRunnable);
        fragment.handler.postDelayed(fragment.changeRunnable, 400);
    }
}
