/*
 * Closes the host activity when the toggle image is tapped, using the keep_position and
 * slide_out_bottom animations for the exit.
 */
package com.zalrevio.mainpage;

import android.view.View;

import com.zalrevio.R;

class CloseClickListener implements View.OnClickListener {
    final AlarmListFragment fragment;

    CloseClickListener(AlarmListFragment alarmListFragment) {
        fragment = alarmListFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.finish();
        // overridePendingTransition takes effect only when called right after finish.
        fragment.activity.overridePendingTransition(R.anim.keep_position, R.anim.slide_out_bottom);
    }
}
