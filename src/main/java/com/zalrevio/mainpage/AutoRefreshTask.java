/*
 * Checks OneDayFragment's state when run. If the data is fresh and present, it only ends a pull
 * refresh left pending after a resume. Otherwise it switches to pull-from-start, refreshes,
 * scrolls to the top and reloads the initial data.
 */
package com.zalrevio.mainpage;

import com.zalrevio.pulltorefresh.library.PullToRefreshBase;
import com.zalrevio.tools.LogUtil;

class AutoRefreshTask implements Runnable {
	final OneDayFragment owner;

	AutoRefreshTask(OneDayFragment fragment) {
		owner = fragment;
	}

	@Override
	public void run() {
		if (!owner.isDataStale() && owner.weatherInfo != null) {
			if (owner.isPageResumed && owner.pullRefreshList != null) {
				LogUtil.log("feng", "自动下拉刷新没有被调起＝＝＝＝＝＝＝＝＝＝＝＝");
				// Cleared so the resume-triggered completion happens once.
				owner.isPageResumed = false;
				owner.pullRefreshList.onRefreshComplete();
			}
		} else {
			owner.pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			owner.refreshIfNeeded();
			owner.scrollToTop();
			LogUtil.log("feng", "自动下拉刷新被调用调起＝＝＝＝＝＝＝＝＝＝＝＝＝");
			owner.loadInitialData();
		}
	}
}
