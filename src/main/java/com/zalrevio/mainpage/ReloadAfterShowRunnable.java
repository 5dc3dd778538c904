/*
 * Runnable that starts the search page's refresh through autoRefresh; its body matches
 * ReloadAfterDelayRunnable.
 */
package com.zalrevio.mainpage;

class ReloadAfterShowRunnable implements Runnable {
    final SearchWeatherFragment owner;

    ReloadAfterShowRunnable(SearchWeatherFragment searchWeatherFragment) {
        this.owner = searchWeatherFragment;
    }

    @Override
    public void run() {
        this.owner.refreshLayout.autoRefresh();
    }
}
