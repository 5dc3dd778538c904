/*
 * Built by WeatherFetchThread with the loaded info, or null when the fetch gave nothing, and
 * applied to the owning pager.
 */
package com.zalrevio.mainpage;

import com.zalrevio.bean.AreaWeatherInfo;

/**
 * Delivers a fetch result on the UI thread; the area's refreshing flag is cleared either way.
 */
class WeatherResultRunnable implements Runnable {
    final WeatherFetchThread holder;
    final AreaWeatherInfo weatherInfo;

    WeatherResultRunnable(WeatherFetchThread weatherFetchThread, AreaWeatherInfo areaWeatherInfo) {
        this.holder = weatherFetchThread;
        this.weatherInfo = areaWeatherInfo;
    }

    @Override
    public void run() {
        // If the activity is no longer alive the views are left alone, but the flag below is still
        // cleared.
        if (this.holder.owner.isActivityAlive()) {
            // On success the animation ends before the views refresh; on failure the error view is
            // shown before the animation ends.
            if (this.weatherInfo != null) {
                this.holder.owner.mRefreshLayout.refreshComplete();
                this.holder.owner.refreshViews();
            } else {
                this.holder.owner.showErrorView();
                this.holder.owner.mRefreshLayout.refreshComplete();
            }
        }
        this.holder.owner.callback.refreshComplete(this.holder.areaId);
    }
}
