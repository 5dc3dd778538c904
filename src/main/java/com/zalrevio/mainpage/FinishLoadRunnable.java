/*
 * Ends the search page's refresh animation, then shows the no-network view if no weather was
 * loaded, or updates the weather views otherwise.
 */
package com.zalrevio.mainpage;

class FinishLoadRunnable implements Runnable {
    final SearchWeatherFragment owner;

    FinishLoadRunnable(SearchWeatherFragment searchWeatherFragment) {
        this.owner = searchWeatherFragment;
    }

    @Override
    public void run() {
        this.owner.refreshLayout.refreshComplete();
        if (this.owner.weatherInfo == null) {
            this.owner.showNoNetwork();
        } else {
            this.owner.updateWeatherViews();
        }
    }
}
