/*
 * Middle carousel step: binds a newly picked ad to the view, posted 300 ms into each swap.
 */
package com.zalrevio.advertise.news;

/**
 * 更新广告
 */
class UpdateAdRunnable implements Runnable {

	final NewsFlowAdView2 owner;

	UpdateAdRunnable(NewsFlowAdView2 adView) {
		owner = adView;
	}

	@Override
	public void run() {
		owner.updateAdView();
	}
}
