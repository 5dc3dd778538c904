/*
 * Image-load callback that makes the owning view's ad mark visible once the ad image finishes
 * loading.
 */
package com.zalrevio.advertise.news;

import android.view.View;

import com.image.cache.ImageCache;

class AdImageShownCallback implements ImageCache.ImageLoadCallback {

	final NewsFlowAdView2 owner;

	AdImageShownCallback(NewsFlowAdView2 adView) {
		owner = adView;
	}

	/**
	 * 文字字条图片加载完成后显示
	 */
	@Override
	public void onLoaded() {
		owner.markView.setVisibility(View.VISIBLE);
	}
}
