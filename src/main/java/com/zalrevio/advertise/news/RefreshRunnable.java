/*
 * Lets the owner's handler run updateAdView on a NewsFlowAdDetailView as a posted task.
 */
package com.zalrevio.advertise.news;

class RefreshRunnable implements Runnable {

    final NewsFlowAdDetailView owner;

    RefreshRunnable(NewsFlowAdDetailView nfadv) {
        owner = nfadv;
    }

    @Override
    public void run() {
        owner.updateAdView();
    }
}
