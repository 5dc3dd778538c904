/*
 * ImageCache calls this once the iFLY splash image finishes loading. It reports onShown and makes
 * the source label visible if showAd has already created it.
 */
package com.zalrevio.advertise.splash;

import android.view.View;

import com.image.cache.ImageCache;
import com.zalrevio.tools.LogUtil;

class ImageLoadListener implements ImageCache.ImageLoadCallback {
    final IflySplashAd splashAd;

    ImageLoadListener(IflySplashAd splashAd) {
        this.splashAd = splashAd;
    }

    @Override
    public void onLoaded() {
        LogUtil.v("IFLYSplashAd-wiikii", "onLoadImageComplete");
        if (splashAd.callback != null) {
            splashAd.callback.onShown();
        }
        if (null != splashAd.sourceLabel) {
            splashAd.sourceLabel.setVisibility(View.VISIBLE);
        }

    }
}
