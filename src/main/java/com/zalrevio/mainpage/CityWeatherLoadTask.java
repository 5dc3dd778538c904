/*
 * Runnable that stores getLastCityWeatherCode's result, a background resource id or -1, in the
 * fragment's lastCityIndex.
 */
package com.zalrevio.mainpage;

class CityWeatherLoadTask implements Runnable {
    final SplashFragment fragment;

    CityWeatherLoadTask(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        System.currentTimeMillis();
        fragment.lastCityIndex = fragment.getLastCityWeatherCode();
    }
}
