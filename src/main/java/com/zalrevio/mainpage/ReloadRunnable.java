/*
 * Runnable that calls autoRefresh on the search page's refresh layout, with the same body as the
 * other two.
 */
package com.zalrevio.mainpage;

class ReloadRunnable implements Runnable {
    final SearchWeatherFragment owner;

    ReloadRunnable(SearchWeatherFragment searchWeatherFragment) {
        this.owner = searchWeatherFragment;
    }

    @Override
    public void run() {
        this.owner.refreshLayout.autoRefresh();
    }
}
