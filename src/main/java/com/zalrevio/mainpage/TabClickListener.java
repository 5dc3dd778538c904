/*
 * Click listener for the two tabs in SearchWeatherFragment's day adapter, which switches the
 * hosting SearchMainActivity to another fragment.
 */
package com.zalrevio.mainpage;

import android.view.View;

import com.zalrevio.activity.SearchMainActivity;

class TabClickListener implements View.OnClickListener{
    final SearchWeatherFragment.WeatherDayAdapter owner;
    final int tabIndex;

    TabClickListener(SearchWeatherFragment.WeatherDayAdapter owner, int tabIndex) {
        this.owner = owner;
        this.tabIndex = tabIndex;
    }

    @Override
    public void onClick(View v) {
        // Tab 0 asks for fragment 2 and tab 1 for fragment 3; any other index, or an activity that
        // is not a SearchMainActivity, does nothing. The activity is reached through the adapter's
        // owning fragment.
        if (tabIndex == 0) {
            if(owner.owner.activity instanceof SearchMainActivity){
                ((SearchMainActivity)owner.owner.activity).changeFragment(2);
            }
        } else if (tabIndex == 1) {
            if(owner.owner.activity instanceof SearchMainActivity){
                ((SearchMainActivity)owner.owner.activity).changeFragment(3);
            }
        }
    }
}
