/*
 * Gives the host's single advertisement to every weather page, casting each to OneDayFragment, so
 * all pages show the same ad.
 */
package com.zalrevio.mainpage;

class NotifyListenersRunnable implements Runnable {
    final AdsFetchTask owner;

    NotifyListenersRunnable(AdsFetchTask adsFetchTask) {
        this.owner = adsFetchTask;
    }

    @Override
    public void run() {
        for (int i = 0; i < this.owner.host.weatherPages.size(); i++) {
            ((OneDayFragment) this.owner.host.weatherPages.get(i)).showAdvertisement(this.owner.host.advertisement);
        }
    }
}
