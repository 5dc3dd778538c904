/*
 * Background thread that fetches fresh weather for the city at the fragment's cityIndex. It calls
 * postRefresh first and marks the area as refreshing on the callback. It loads through
 * WeatherLoader for international cities and through DataRepository for others. On success it
 * stores the result, registers it with the activity, saves the update time and sends a widget
 * refresh. RefreshTask is then posted to the UI handler.
 */
package com.zalrevio.mainpage;

import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.callback.WeatherLoader;
import com.zalrevio.data.DataRepository;
import com.zalrevio.tools.PreferenceHelper;

import java.util.List;

class WeatherLoadThread extends Thread {
    final OneDayFragment.RefreshLoader loader;

    WeatherLoadThread(OneDayFragment.RefreshLoader refreshLoader) {
        this.loader = refreshLoader;
    }

    @Override
    public void run() {
        try {
            this.loader.postRefresh();
            List<MenuItemCity> cities = ((NewMainActivity) this.loader.owner.activity).getData();
            // An out-of-range cityIndex skips the load, but RefreshTask is still posted. A null
            // city entry returns inside the try, so RefreshTask is not posted.
            if (cities != null && cities.size() > this.loader.owner.cityIndex) {
                BaseArea city = cities.get(this.loader.owner.cityIndex);
                if (city == null) {
                    return;
                }
                String areaId = city.getAreaId();
                if (this.loader.owner.callback != null) {
                    // Marks the area as refreshing so other screens can skip a duplicate load; it
                    // is cleared by refreshComplete in the finally block below, even if an
                    // exception is thrown.
                    this.loader.owner.callback.setRefreshing(areaId);
                }
                try {
                    AreaWeatherInfo weatherInfo = city.isInternational() ? WeatherLoader.fetchWeather(areaId, this.loader.owner.activity) : DataRepository.loadAreaWeather(city, this.loader.owner.activity);
                    // A null result changes nothing, though the refreshing flag is still cleared
                    // below.
                    if (weatherInfo != null) {
                        // The result is registered under the fragment's currentAreaId, not the
                        // areaId just loaded.
                        this.loader.owner.weatherInfo = weatherInfo;
                        ((NewMainActivity) this.loader.owner.activity).addWeather(this.loader.owner.currentAreaId, weatherInfo);
                        // The key is currentAreaId plus the suffix, so id X gives key
                        // Xlast_update_time, holding milliseconds as a string.
                        PreferenceHelper.getInstance(this.loader.owner.activity).saveString(this.loader.owner.currentAreaId + "last_update_time", "" + System.currentTimeMillis());
                        PreferenceHelper.getInstance(this.loader.owner.activity).getString(this.loader.owner.weatherInfo.getCityId());
                        this.loader.owner.sendWidgetRefresh(this.loader.owner.weatherInfo);
                    }
                } finally {
                    if (this.loader.owner.callback != null) {
                        this.loader.owner.callback.refreshComplete(areaId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.loader.owner.uiHandler.post(new RefreshTask(this));
    }
}
