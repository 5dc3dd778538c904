/*
 * Answers a long press on an alarm row by recording its position in the fragment and opening the
 * change/delete popup either above or below the row.
 */
package com.zalrevio.mainpage;

import android.view.View;
import android.widget.AdapterView;

import com.zalrevio.tools.DensityUtils;

class AlarmItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final AlarmListFragment fragment;

    AlarmItemLongClickListener(AlarmListFragment alarmListFragment) {
        fragment = alarmListFragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int[] location = new int[2];
        // location[1] is the row's top edge in window pixels; it is compared against 85dp
        // converted by DensityUtils.dpToPx.
        view.getLocationInWindow(location);
        fragment.selectedPosition = position;
        // The first row and rows near the top get the popup below them
        if (position != 0 && location[1] > DensityUtils.dpToPx(fragment.hostActivity, 85.0F)) {
            fragment.showPopupAbove(view);
        } else {
            fragment.showPopupBelow(view);
        }
        // Returning true consumes the long press, so the ordinary item click does not also fire
        // for it.
        return true;
    }
}
