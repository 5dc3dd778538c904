/*
 * Shows the owner's rightMark once the image cache reports a loaded image, undoing
 * HideViewsRunnable for that mark.
 */
package com.zalrevio.advertise.news;

import android.view.View;

import com.image.cache.ImageCache;

class ShowCallback implements ImageCache.ImageLoadCallback {

    final NewsFlowAdView owner;

    ShowCallback(NewsFlowAdView nfadv) {
        owner = nfadv;
    }

    @Override
    public void onLoaded() {
        owner.rightMark.setVisibility(View.VISIBLE);
    }
}
