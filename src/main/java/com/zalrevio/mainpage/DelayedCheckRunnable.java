/*
 * Decides what OneDayFragment does when run: stale data leads to refreshIfNeeded; otherwise
 * pullRefreshList is reset and already loaded weather is rendered.
 */
package com.zalrevio.mainpage;

class DelayedCheckRunnable implements Runnable {
    final OneDayFragment owner;

    DelayedCheckRunnable(OneDayFragment oneDayFragment) {
        owner = oneDayFragment;
    }

    @Override
    public void run() {
        if (owner.isDataStale()) {
            owner.refreshIfNeeded();
        } else {
            if (owner.pullRefreshList != null) {
                owner.pullRefreshList.reset();
            }
            if (owner.weatherInfo != null) {
                owner.renderWeather();
            }
        }
    }
}
