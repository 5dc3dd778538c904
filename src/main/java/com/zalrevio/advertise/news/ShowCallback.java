package com.zalrevio.advertise.news;

import android.view.View;

import com.image.loader.ImageCache;

/**
 * Shows the right mark only after the ad image has loaded.
 */
class ShowCallback implements ImageCache.ImageLoadCallback {

    final NewsFlowAdView owner;

    ShowCallback(NewsFlowAdView nfadv) {
        owner = nfadv;
    }

    @Override
    public void onShow() {
        owner.rightMark.setVisibility(View.VISIBLE);
    }
}
