/*
 * Handles the search page's add button: it logs a statistics event, takes the fragment's current
 * area, adds it to the menu city list, and opens the main page for that area with a success
 * message.
 */
package com.zalrevio.mainpage;

import android.view.View;

import com.pelvivia.log.Statistics;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.data.MenuItemCityUtil;

class AddAreaClickListener implements View.OnClickListener {
    final SearchWeatherFragment owner;

    AddAreaClickListener(SearchWeatherFragment searchWeatherFragment) {
        this.owner = searchWeatherFragment;
    }

    @Override
    public void onClick(View v) {
        Statistics.onEvent(this.owner.activity, "查询页_添加到首页");
        BaseArea city = this.owner.getArea();
        // With no area loaded, the click only logs the event.
        if (city == null) {
            return;
        }
        MenuItemCityUtil.addCity(this.owner.activity, city);
        String msg = city.getAreaName() + "添加成功";
        this.owner.openMainPage(city.getAreaId(), msg);
    }
}
