/*
 * Handles a click on the main page's air-quality entry: it logs an event, then opens the AQI page
 * through the OneDayFragment.
 */
package com.zalrevio.mainpage;

import android.view.View;

import com.pelvivia.log.Statistics;
import com.zalrevio.activity.NewMainActivity;

class AirQualityClickListener implements View.OnClickListener {
    final OneDayFragment owner;

    AirQualityClickListener(OneDayFragment oneDayFragment) {
        this.owner = oneDayFragment;
    }

    @Override
    public void onClick(View v) {
        Statistics.onEvent(this.owner.activity, "主界面空气质量指数_点击");
        // The first event is logged on every click, but the second event and the page opening
        // happen only in a NewMainActivity.
        if (this.owner.activity instanceof NewMainActivity) {
            Statistics.onEvent(this.owner.activity, "首页_空气质量按钮_点击");
            this.owner.openAqiPage();
        }
    }
}
