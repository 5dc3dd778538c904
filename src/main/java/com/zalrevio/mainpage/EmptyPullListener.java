/*
 * A pull-down and pull-up listener for OneDayFragment's list whose callbacks do nothing, so a pull
 * starts no load through it.
 */
package com.zalrevio.mainpage;

import android.widget.ListView;

import com.zalrevio.pulltorefresh.library.PullToRefreshBase;

class EmptyPullListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	final OneDayFragment owner;

	EmptyPullListener(OneDayFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
}
