/*
 * Applies a NewsFlowAdFactory result to a NewsFlowAdDetailView. On failure it may schedule a
 * retry. On success it counts the fetch, shows the view only when ads came back, and swaps in the
 * new list. Every path clears isFetching.
 */
package com.zalrevio.advertise.news;

import android.view.View;

import com.zalrevio.tools.LogUtil;

import java.util.List;

class NativeFetchCallback1 implements NewsFlowAdFactory.FetchCallback {

    final NewsFlowAdDetailView owner;

    NativeFetchCallback1(NewsFlowAdDetailView nfadv) {
        owner = nfadv;
    }

    @Override
    public void onFail(int code, String message) {
        LogUtil.w("NewsFlowAdDetailView", "onNativeFail reason:" + message);
        // Config-closed and all-sources-failed are final, so no retry is scheduled; other codes,
        // such as ERROR_NO_MATCH, retry.
        if (code == NewsFlowAdFactory.ERROR_CONFIG_CLOSED || code == NewsFlowAdFactory.ERROR_ALL_FAILED) {
            owner.isFetching = false;
            return;
        }
        if (!owner.paused) {
            // Removing before posting leaves at most one pending retry, 11 seconds out, and none
            // is queued while paused.
            owner.handler.removeCallbacks(owner.retryFetchRunnable);
            owner.handler.postDelayed(owner.retryFetchRunnable, 11000);
        }
        owner.isFetching = false;
    }

    @Override
    public void onSuccess(List<AdData> response) {
        LogUtil.w("NewsFlowAdDetailView", "onNativeSuccess response.size=" + (response == null ? 0 : response.size()));
        // fetchCount grows on every success, even an empty one, which feeds hasEnoughFetches.
        owner.fetchCount++;
        if (null != response && response.size() > 0) {
            // 保证有广告，才能显示广告页面
            owner.setVisibility(View.VISIBLE);
        } else {
            owner.setVisibility(View.INVISIBLE);
        }
        if (!owner.paused) {
            // While paused the response is neither stored nor shown; otherwise it replaces adList
            // after deduplication against the old list, and pauseRunnable is re-posted to run
            // right away.
            owner.removeDuplicateAds(response, owner.adList);
            owner.adList = response;
            owner.handler.removeCallbacks(owner.pauseRunnable);
            owner.handler.post(owner.pauseRunnable);
        }
        owner.isFetching = false;
    }
}
