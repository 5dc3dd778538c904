/*
 * Refills the OneDayFragment's weather list; RefreshStateListener posts it 240 ms after a reset
 * from the end.
 */
package com.zalrevio.mainpage;

class DelayedRefreshRunnable implements Runnable {
    final RefreshStateListener owner;

    DelayedRefreshRunnable(RefreshStateListener refreshStateListener) {
        this.owner = refreshStateListener;
    }

    @Override
    public void run() {
        this.owner.owner.fillWeatherList();
    }
}
