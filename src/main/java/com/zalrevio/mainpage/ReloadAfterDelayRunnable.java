/*
 * Runnable that makes the search page's refresh layout begin a refresh itself by calling
 * autoRefresh.
 */
package com.zalrevio.mainpage;

class ReloadAfterDelayRunnable implements Runnable {
    final SearchWeatherFragment owner;

    ReloadAfterDelayRunnable(SearchWeatherFragment searchWeatherFragment) {
        this.owner = searchWeatherFragment;
    }

    @Override
    public void run() {
        this.owner.refreshLayout.autoRefresh();
    }
}
