/*
 * Runs on the UI thread once CachedWeatherLoadThread ends and calls its loader's checkCache.
 */
package com.zalrevio.mainpage;

class WeatherLoadDoneRunnable implements Runnable {
    final CachedWeatherLoadThread task;

    WeatherLoadDoneRunnable(CachedWeatherLoadThread cachedWeatherLoadThread) {
        this.task = cachedWeatherLoadThread;
    }

    @Override
    public void run() {
        this.task.loader.checkCache();
    }
}
