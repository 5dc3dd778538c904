/*
 * Shows the owner's markView once the image cache reports a loaded image, undoing HideAdRunnable.
 */
package com.zalrevio.advertise.news;

import android.view.View;

import com.image.cache.ImageCache;

class ShowCallback2 implements ImageCache.ImageLoadCallback {

    final NewsFlowAdDetailView owner;

    ShowCallback2(NewsFlowAdDetailView nfadv) {
        owner = nfadv;
    }

    @Override
    public void onLoaded() {
        owner.markView.setVisibility(View.VISIBLE);
    }
}
