/*
 * Handles the delete button of the lower popup by scheduling the fragment's deleteRunnable 400 ms
 * later on its handler.
 */
package com.zalrevio.mainpage;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final AlarmListFragment fragment;

    DeleteClickListener(AlarmListFragment alarmListFragment) {
        fragment = alarmListFragment;
    }

    @Override
    public void onClick(View v) {
        // Removing first keeps repeated taps from queuing the delete more than once.
        fragment.handler.removeCallbacks(fragment.deleteRunnable);
        fragment.handler.postDelayed(fragment.deleteRunnable, 400);
    }
}
