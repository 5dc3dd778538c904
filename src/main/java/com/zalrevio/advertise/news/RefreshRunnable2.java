/*
 * Lets the owner's handler run updateAdView on a NewsFlowAdView as a posted task.
 */
package com.zalrevio.advertise.news;

class RefreshRunnable2 implements Runnable {

    final NewsFlowAdView owner;

    RefreshRunnable2(NewsFlowAdView nfadv) {
        owner = nfadv;
    }

    @Override
    public void run() {
        owner.updateAdView();
    }
}
