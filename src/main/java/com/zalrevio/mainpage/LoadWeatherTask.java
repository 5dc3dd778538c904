package com.zalrevio.mainpage;

import com.zalrevio.bean.BaseArea;

class LoadWeatherTask implements Runnable {
	final TodayWeatherPager owner;

	LoadWeatherTask(TodayWeatherPager pager) {
		owner = pager;
	}

	@Override
	public void run() {
		owner.refreshLayout.reset();
		BaseArea area = owner.getArea();
		// A null result for the area shows the error view instead of refreshing.
		owner.weatherInfo = owner.weatherManager.getCurrentWeatherInfo(area.areaId);
		if (owner.weatherInfo == null) {
			owner.showErrorView();
		} else {
			owner.refreshViews();
		}
	}
}
