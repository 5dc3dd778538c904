/*
 * Pull-refresh listener for the search page. With a connection it starts a LoadWeatherTask, unless
 * the area is already refreshing, in which case it sends a delayed message. Without a connection
 * it posts NetworkErrorRunnable. A pull is allowed only when the content check says it can be
 * pulled down.
 */
package com.zalrevio.mainpage;

import android.view.View;

import com.zalrevio.http.NetStateUtils;
import com.zalrevio.pullrefresh.PtrFrameLayout;
import com.zalrevio.pullrefresh.PullRefreshListener;
import com.zalrevio.pullrefresh.PullRefreshUtils;

class SearchRefreshHandler implements PullRefreshListener {
    final SearchWeatherFragment owner;

    SearchRefreshHandler(SearchWeatherFragment searchWeatherFragment) {
        this.owner = searchWeatherFragment;
    }

    @Override
    public void onPullRefresh(PtrFrameLayout frame) {
        try {
            if (NetStateUtils.isHttpConnected(this.owner.activity)) {
                // If the callback reports this area as refreshing, message 6666 goes to
                // refreshHandler after 5000 ms, instead of a second load.
                if (this.owner.callback.isRefreshing(this.owner.getArea().areaId)) {
                    this.owner.refreshHandler.sendEmptyMessageDelayed(6666, 5000);
                } else {
                    this.owner.new LoadWeatherTask().execute(new Void[0]);
                }
            } else {
                this.owner.handler.post(new NetworkErrorRunnable(this));
            }
        } catch (Exception e) {
            if (this.owner.refreshLayout != null) {
                this.owner.refreshLayout.refreshComplete();
            }
        }
    }

    @Override
    public void onPullStart(PtrFrameLayout frame) {
    }

    @Override
    public void onPullEnd(PtrFrameLayout frame) {
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View header, View content) {
        return PullRefreshUtils.checkContentCanBePulledDown(frame, content, header);
    }
}
