/*
 * Shows a no-network toast on a OneDayFragment and ends its pull-to-refresh list's refreshing
 * state.
 */
package com.zalrevio.mainpage;

class NoNetworkRunnable implements Runnable {
    final OneDayFragment owner;

    NoNetworkRunnable(OneDayFragment oneDayFragment) {
        this.owner = oneDayFragment;
    }

    @Override
    public void run() {
        this.owner.showToast("请连接网络");
        this.owner.pullRefreshList.onRefreshComplete();
    }
}
