/*
 * Hides the ad mark at once and starts the owner's hide animation; this is the first step of each
 * carousel swap.
 */
package com.zalrevio.advertise.news;

import android.view.View;

/**
 * 隐藏正在展示的广告
 */
class HideAdRunnable2 implements Runnable {

	final NewsFlowAdView2 owner;

	HideAdRunnable2(NewsFlowAdView2 adView) {
		owner = adView;
	}

	@Override
	public void run() {
		owner.markView.setVisibility(View.INVISIBLE);
		owner.hideAd();
	}
}
