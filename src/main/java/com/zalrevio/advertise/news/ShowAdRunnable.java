/*
 * Final carousel step: starts the owner's show animation, posted 500 ms into each swap.
 */
package com.zalrevio.advertise.news;

/**
 * 显示广告
 */
class ShowAdRunnable implements Runnable {

	final NewsFlowAdView2 owner;

	ShowAdRunnable(NewsFlowAdView2 adView) {
		owner = adView;
	}

	@Override
	public void run() {
		owner.showAd();
	}
}
