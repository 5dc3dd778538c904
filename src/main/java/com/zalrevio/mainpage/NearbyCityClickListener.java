/*
 * Handles taps on the nearby-city list by logging a statistics event and opening
 * SearchMainActivity for the tapped city, with a slide-in-from-bottom transition.
 */
package com.zalrevio.mainpage;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.activity.SearchMainActivity;
import com.zalrevio.bean.BaseArea;

import java.util.List;

class NearbyCityClickListener implements AdapterView.OnItemClickListener {
    final TodayWeatherPager cityFragment;
    /**
     * Raw list indexed by the adapter position; every element must be a TodayWeatherPager.CityItem
     * for the cast in onItemClick.
     */
    final List cityItems;

    NearbyCityClickListener(TodayWeatherPager todayWeatherPager, List cityItems) {
        this.cityFragment = todayWeatherPager;
        this.cityItems = cityItems;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition,
                            long id) {
        Statistics.onEvent(cityFragment.activity, "周边城市_点击");
        Intent intent = new Intent(cityFragment.activity, SearchMainActivity.class);
        // The international and town flags come from the current area, not from the tapped city,
        // so the callback must return a non-null area here.
        BaseArea baseArea = cityFragment.callback.getCurrentArea();
        intent.putExtra("areaid", ((TodayWeatherPager.CityItem) cityItems.get(itemPosition)).id);
        intent.putExtra("isInternational", baseArea.isInternational());
        intent.putExtra("isTown", baseArea.isTown());
        // The isNearby extra is added only when the host activity is itself a SearchMainActivity.
        if (cityFragment.activity instanceof SearchMainActivity) {
            intent.putExtra("isNearby", true);
        }
        cityFragment.startActivity(intent);
        // Android applies overridePendingTransition to the activity just started, so it must come
        // after startActivity.
        cityFragment.activity.overridePendingTransition(R.anim.slide_in_bottom,
                R.anim.keep_position);
    }
}
