/*
 * Background thread that loads the cached weather for the city at the fragment's cityIndex in the
 * activity's city list. International cities are read through WeatherLoader's cache, and other
 * cities parse the stored response text. A loaded result is kept on the fragment and registered
 * with the activity under its area id. In every case WeatherLoadDoneRunnable is then posted to the
 * UI handler, so the loader's checkCache runs on that thread.
 */
package com.zalrevio.mainpage;

import android.text.TextUtils;

import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.callback.WeatherLoader;
import com.zalrevio.data.WeatherDataUtil;

import java.util.List;

class CachedWeatherLoadThread extends Thread {
    final OneDayFragment.CacheLoader loader;

    CachedWeatherLoadThread(OneDayFragment.CacheLoader cacheLoader) {
        this.loader = cacheLoader;
    }

    @Override
    public void run() {
        AreaWeatherInfo weatherInfo = null;
        List<MenuItemCity> cities = ((NewMainActivity) this.loader.owner.activity).getData();
        // An index at or past the list size skips loading, but the done callback is still posted.
        // For example, cityIndex 3 with 3 cities does this.
        if (cities != null && cities.size() > this.loader.owner.cityIndex) {
            try {
                BaseArea city = cities.get(this.loader.owner.cityIndex);
                String areaId = cities.get(this.loader.owner.cityIndex).getAreaId();
                if (city.isInternational()) {
                    weatherInfo = WeatherLoader.loadCachedWeather(areaId, this.loader.owner.activity);
                } else {
                    String response = WeatherDataUtil.getWeatherData(this.loader.owner.activity, areaId);
                    // A null or empty stored response leaves weatherInfo null, so nothing is
                    // recorded.
                    if (!TextUtils.isEmpty(response)) {
                        weatherInfo = WeatherCommon.getInstance().parseAreaWeather(response, areaId);
                    }
                }
                // A null result keeps the fragment's previous weatherInfo unchanged.
                if (weatherInfo != null) {
                    this.loader.owner.weatherInfo = weatherInfo;
                    ((NewMainActivity) this.loader.owner.activity).addWeather(areaId, this.loader.owner.weatherInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.loader.owner.uiHandler.post(new WeatherLoadDoneRunnable(this));
    }
}
