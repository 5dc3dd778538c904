/*
 * Puts OneDayFragment's pull-refresh list into the refreshing state when run.
 */
package com.zalrevio.mainpage;

class SetRefreshingTask implements Runnable {
	final OneDayFragment owner;

	SetRefreshingTask(OneDayFragment fragment) {
		owner = fragment;
	}

	@Override
	public void run() {
		owner.pullRefreshList.setRefreshing(true);
	}
}
