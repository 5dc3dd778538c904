/*
 * Applies a NewsFlowAdFactory result to a NewsFlowAdView. On failure it may schedule a retry. On
 * success it counts a show, shows the view only when ads came back, and stores the new list. The
 * fetching flag is cleared on every path.
 */
package com.zalrevio.advertise.news;

import android.view.View;

import com.zalrevio.tools.LogUtil;

import java.util.List;

class NativeFetchCallback2 implements NewsFlowAdFactory.FetchCallback {

    final NewsFlowAdView owner;

    NativeFetchCallback2(NewsFlowAdView nfadv) {
        owner = nfadv;
    }

    @Override
    public void onFail(int code, String message) {
        LogUtil.w("feng", "onNativeFail reason:" + message);
        // These two codes end the attempt with no retry; any other code falls through to the retry
        // below.
        if (code == NewsFlowAdFactory.ERROR_CONFIG_CLOSED || code == NewsFlowAdFactory.ERROR_ALL_FAILED) {
            owner.fetching = false;
            return;
        }
        if (!owner.paused) {
            // At most one fetchRunnable stays queued, 11 seconds out, and only while not paused.
            owner.handler.removeCallbacks(owner.fetchRunnable);
            owner.handler.postDelayed(owner.fetchRunnable, 11000);
        }
        owner.fetching = false;
    }

    @Override
    public void onSuccess(List<AdData> response) {
        LogUtil.w("feng", "onNativeSuccess response.size=" + (response == null ? 0 : response.size()));
        // showCount rises on every success, even an empty one, and hasEnoughShows is checked
        // against it elsewhere.
        owner.showCount++;
        if (null != response && response.size() > 0) {
            // 保证有广告，才能显示广告页面
            owner.setVisibility(View.VISIBLE);
        } else {
            owner.setVisibility(View.INVISIBLE);
        }
        if (!owner.paused) {
            // Duplicates are removed against the previous ads before the swap, then exposeRunnable
            // is re-posted to run immediately.
            owner.removeDuplicateAds(response, owner.ads);
            owner.ads = response;
            owner.handler.removeCallbacks(owner.exposeRunnable);
            owner.handler.post(owner.exposeRunnable);
        }
        owner.fetching = false;
    }
}
