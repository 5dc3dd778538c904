/*
 * Handles the air-quality button on the search page: it logs an event and tells the fragment's
 * callback to change to fragment 1.
 */
package com.zalrevio.mainpage;

import android.view.View;

import com.pelvivia.log.Statistics;
import com.zalrevio.activity.SearchMainActivity;

class SearchAirQualityClickListener implements View.OnClickListener {
    final SearchWeatherFragment owner;

    SearchAirQualityClickListener(SearchWeatherFragment searchWeatherFragment) {
        this.owner = searchWeatherFragment;
    }

    @Override
    public void onClick(View v) {
        // In any other activity type the click does nothing, not even logging.
        if (this.owner.activity instanceof SearchMainActivity) {
            Statistics.onEvent(this.owner.activity, "查询页_空气质量按钮");
            this.owner.callback.changeFragment(1);
        }
    }
}
