/*
 * Handles taps on a ring list whose rows are maps with isChecked and ringTitle entries.
 */
package com.zalrevio.mainpage;

import android.view.View;
import android.widget.AdapterView;

class RingItemClickListener implements AdapterView.OnItemClickListener {
    final ClockEditFragment host;

    RingItemClickListener(ClockEditFragment alarmEditFragment) {
        this.host = alarmEditFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row already checked does nothing. Every row needs a non-null isChecked
        // entry, or this comparison throws.
        if (!host.ringItems.get(position).get("isChecked").equals("yes")) {
            // Unchecks every row first, so exactly one row ends up as "yes".
            for (int i = 0; i < host.ringItems.size(); i++) {
                host.ringItems.get(i).put("isChecked", "no");
            }
            // The previous preview is stopped before the tapped ring starts playing.
            host.stopPlayer();
            host.ringItems.get(position).put("isChecked", "yes");
            host.playRing(position);
            host.ringIndex = position;
            host.selectedRingTitle = host.ringItems.get(position).get("ringTitle");
            // ringIndex and selectedRingTitle are set before the adapter refresh, so the list
            // redraws with the new check state.
            host.ringAdapter.notifyDataSetChanged();
        }
    }
}
