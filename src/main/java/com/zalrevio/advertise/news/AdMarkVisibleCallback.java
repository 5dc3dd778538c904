/*
 * Image-load callback that makes the owning NewsFlowAdView's left mark visible once the ad image
 * finishes loading.
 */
package com.zalrevio.advertise.news;

import android.view.View;

import com.image.cache.ImageCache;

class AdMarkVisibleCallback implements ImageCache.ImageLoadCallback {

	final NewsFlowAdView owner;

	AdMarkVisibleCallback(NewsFlowAdView adView) {
		owner = adView;
	}


	/**
	 * 文字字条图片加载完成后显示
	 */
	@Override
	public void onLoaded() {
		owner.leftMark.setVisibility(View.VISIBLE);
	}

}
