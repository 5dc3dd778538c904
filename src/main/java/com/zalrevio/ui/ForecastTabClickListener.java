/*
 * Handles a click on one of two forecast rows. Index 0 logs a statistics event and switches the
 * main activity to fragment 2, and index 1 does the same with fragment 3. Any other index, or a
 * context that is not a NewMainActivity, does nothing.
 */
package com.zalrevio.ui;

import android.view.View;

import com.pelvivia.log.Statistics;
import com.zalrevio.activity.NewMainActivity;

class ForecastTabClickListener implements View.OnClickListener {
    final WeatherListAdapter adapter;
    final int tabIndex;

    ForecastTabClickListener(WeatherListAdapter adapter, int tabIndex) {
        this.adapter = adapter;
        this.tabIndex = tabIndex;
    }

    @Override
    public void onClick(View v) {
        if (tabIndex == 0) {
            if (adapter.context instanceof NewMainActivity) {
                Statistics.onEvent(adapter.context, "今天详情一行_第一行");
                ((NewMainActivity)adapter.context).changeFragment(2);
            }
        } else if (tabIndex == 1) {
            if (adapter.context instanceof NewMainActivity) {
                Statistics.onEvent(adapter.context, "明天详情一行_第二行");
                ((NewMainActivity)adapter.context).changeFragment(3);
            }
        }
    }
}
