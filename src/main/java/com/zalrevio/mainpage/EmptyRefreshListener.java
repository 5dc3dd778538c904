/*
 * A last-item-visible listener for OneDayFragment that does nothing when the end of the list comes
 * into view.
 */
package com.zalrevio.mainpage;

import com.zalrevio.pulltorefresh.library.PullToRefreshBase;

class EmptyRefreshListener implements PullToRefreshBase.OnLastItemVisibleListener {
	final OneDayFragment owner;

	EmptyRefreshListener(OneDayFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onLastItemVisible() {
	}
}
