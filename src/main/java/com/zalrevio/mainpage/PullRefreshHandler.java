/*
 * Pull-to-refresh listener for TodayWeatherPager. A pull with HTTP connectivity calls
 * refreshWeather. Without connectivity it posts NetworkErrorRunnable2 to the pager's handler,
 * which shows a toast and ends the refresh. The pull start and end hooks do nothing, and whether a
 * pull may start is left to PullRefreshUtils.
 */
package com.zalrevio.mainpage;

import android.view.View;

import com.zalrevio.http.NetStateUtils;
import com.zalrevio.pullrefresh.PtrFrameLayout;
import com.zalrevio.pullrefresh.PullRefreshListener;
import com.zalrevio.pullrefresh.PullRefreshUtils;

class PullRefreshHandler implements PullRefreshListener {
    final TodayWeatherPager fragment;

    PullRefreshHandler(TodayWeatherPager todayWeatherPager) {
        this.fragment = todayWeatherPager;
    }

    @Override
    public void onPullRefresh(PtrFrameLayout ptrFrameLayout) {
        if (NetStateUtils.isHttpConnected(fragment.activity)) {
            fragment.refreshWeather();
        } else {
            // This path must still complete the refresh, and the posted runnable does that.
            fragment.mHandler.post(new NetworkErrorRunnable2(this));
        }
    }

    @Override
    public void onPullStart(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    public void onPullEnd(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View headerView, View scrollView) {
        return PullRefreshUtils.canRefresh(ptrFrameLayout, headerView, scrollView);
    }
}
