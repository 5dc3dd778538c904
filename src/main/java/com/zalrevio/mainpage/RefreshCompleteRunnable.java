/*
 * Ends the pull-to-refresh state of SearchWeatherFragment, reached through the LoadWeatherTask's
 * owner, when it runs as a posted task.
 */
package com.zalrevio.mainpage;

/**
 * 刷新完成
 */
class RefreshCompleteRunnable implements Runnable {
    final SearchWeatherFragment.LoadWeatherTask host;

    RefreshCompleteRunnable(SearchWeatherFragment.LoadWeatherTask host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.owner.refreshLayout.refreshComplete();
    }
}
