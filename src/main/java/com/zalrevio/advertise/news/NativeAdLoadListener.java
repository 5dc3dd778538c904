/*
 * Receives fetch results for NewsFlowAdView2. On success it counts the fetch and shows or hides
 * the view depending on whether ads came back. Unless paused, it then swaps in the de-duplicated
 * list and restarts the carousel. On other failures it schedules a retry after 11 s, again unless
 * paused. Both paths clear the owner's fetching flag.
 */
package com.zalrevio.advertise.news;

import android.view.View;

import java.util.List;

import com.zalrevio.tools.LogUtil;

class NativeAdLoadListener implements NewsFlowAdFactory.FetchCallback {

    final NewsFlowAdView2 owner;

    NativeAdLoadListener(NewsFlowAdView2 adView) {
        owner = adView;
    }

    @Override
    public void onSuccess(List<AdData> response) {
        LogUtil.w("NewsFlowAdExView", "onNativeSuccess response.size=" + (response == null ? 0 : response.size()));

        owner.fetchCount++;

        boolean validAd = response != null && response.size() > 0;

        if (validAd) {
            owner.setVisibility(View.VISIBLE);
        } else {
            owner.setVisibility(View.INVISIBLE);
        }

        if (!owner.paused) {
            // This runs before the swap because it compares the new ads against the one currently
            // shown from the old list.
            owner.removeDuplicateAds(response, owner.adList);

            owner.adList = response;

            owner.handler.removeCallbacks(owner.carouselRunnable);
            owner.handler.post(owner.carouselRunnable);
        }

        owner.fetching = false;
    }

    @Override
    public void onFail(int reason, String msg) {
        LogUtil.w("NewsFlowAdExView", "onNativeFail reason:" + msg);

        // Reason codes -1 and 1 end the attempt without scheduling a retry.
        if (reason == -1 || reason == 1) {
            owner.fetching = false;
            return;
        }

        if (!owner.paused) {
            owner.handler.removeCallbacks(owner.retryFetchRunnable);
            owner.handler.postDelayed(owner.retryFetchRunnable, 11000L);
        }

        owner.fetching = false;
    }
}
