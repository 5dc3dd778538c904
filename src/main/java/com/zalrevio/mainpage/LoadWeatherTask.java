/*
 * Resets the pager's refresh layout and fetches the current weather for its area through the
 * callback. It shows the error view when none comes back and redraws otherwise.
 */
package com.zalrevio.mainpage;

import com.zalrevio.bean.BaseArea;

class LoadWeatherTask implements Runnable {
	final TodayWeatherPager owner;

	LoadWeatherTask(TodayWeatherPager pager) {
		owner = pager;
	}

	@Override
	public void run() {
		owner.mRefreshLayout.reset();
		BaseArea area = owner.getArea();
		owner.mWeatherInfo = owner.callback.getCurrentWeatherInfo(area.areaId);
		if (owner.mWeatherInfo == null) {
			owner.showErrorView();
		} else {
			owner.refreshViews();
		}
	}
}
