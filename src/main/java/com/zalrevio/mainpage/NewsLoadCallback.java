/*
 * Receives ad data for the information flow. On success it stores the ads in infoFlowManager and
 * redraws the list; on failure nothing changes.
 */
package com.zalrevio.mainpage;

import com.zalrevio.advertise.news.AdData;
import com.zalrevio.advertise.news.NewsFlowAdFactory;

import java.util.List;

class NewsLoadCallback implements NewsFlowAdFactory.FetchCallback {
	final OneDayFragment owner;

	NewsLoadCallback(OneDayFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onSuccess(List<AdData> adList) {
		owner.infoFlowManager.setAds(adList);
		owner.fillWeatherList();
	}

	@Override
	public void onFail(int errorCode, String message) {
	}
}
