package com.zalrevio.mainpage;

import android.text.TextUtils;

class WeatherRefreshTask implements Runnable {
	final OneDayFragment owner;

	WeatherRefreshTask(OneDayFragment fragment) {
		owner = fragment;
	}

	@Override
	public void run() {
		// Without a callback or area id, the weather info already held is reused.
		if (owner.callback != null && !TextUtils.isEmpty(owner.currentAreaId)) {
			owner.weatherInfo = owner.callback.getCurrentWeatherInfo(owner.currentAreaId);
		}

		if (owner.pullRefreshList != null) {
			// The refresh is ended before either outcome so the spinner never sticks.
			owner.pullRefreshList.onRefreshComplete();
		}
		if (owner.weatherInfo == null) {
			owner.showErrorView();
		} else {
			owner.renderWeather();
		}
	}
}
