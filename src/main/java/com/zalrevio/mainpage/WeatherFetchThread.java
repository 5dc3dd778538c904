/*
 * Loads weather for one area off the main thread and hands the result back to TodayWeatherPager
 * through its handler. International areas are fetched with WeatherLoader.fetchWeather using the
 * area id, others with DataRepository.loadAreaWeather using the BaseArea. A non-null result is
 * stored on the pager and passed to callback.addWeather before the UI runnable is posted.
 */
package com.zalrevio.mainpage;

import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.callback.WeatherLoader;
import com.zalrevio.data.DataRepository;

class WeatherFetchThread extends Thread {
    final TodayWeatherPager owner;
    final String areaId;
    final BaseArea area;

    WeatherFetchThread(TodayWeatherPager todayWeatherPager, String areaId1, BaseArea local) {
        owner = todayWeatherPager;
        areaId = areaId1;
        area = local;
    }

    @Override
    public void run() {
        try {
            // setRefreshing is called from this background thread before the load starts.
            owner.callback.setRefreshing(areaId);
            AreaWeatherInfo weatherInfo;
            if (area.isInternational()) {
                weatherInfo = WeatherLoader.fetchWeather(areaId, owner.activity);
            } else {
                weatherInfo = DataRepository.loadAreaWeather(area, owner.activity);
            }
            // A null result leaves the existing owner.mWeatherInfo and cached entry untouched.
            if (weatherInfo != null) {
                owner.mWeatherInfo = weatherInfo;
                owner.callback.addWeather(areaId, weatherInfo);
            }
            // Both the success path and the exception path post a WeatherResultRunnable, with null
            // on failure, so the UI side hears back either way.
            owner.mHandler.post(new WeatherResultRunnable(this, weatherInfo));
        } catch (Exception e) {
            e.printStackTrace();
            owner.mHandler.post(new WeatherResultRunnable(this, null));
        }
    }
}
