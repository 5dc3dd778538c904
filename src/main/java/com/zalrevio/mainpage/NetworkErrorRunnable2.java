/*
 * Posted when pull-refresh finds no network: shows a toast asking the user to connect, then calls
 * refreshComplete so the pull-refresh layout leaves its refreshing state.
 */
package com.zalrevio.mainpage;

class NetworkErrorRunnable2 implements Runnable {
    final PullRefreshHandler fragment;

    NetworkErrorRunnable2(PullRefreshHandler refreshHandler) {
        this.fragment = refreshHandler;
    }

    @Override
    public void run() {
        fragment.fragment.showToast("请连接网络");
        fragment.fragment.mRefreshLayout.refreshComplete();
    }
}
