/*
 * Makes the owner's markView INVISIBLE, keeping its layout space; ShowCallback2 makes it visible
 * again after an image loads.
 */
package com.zalrevio.advertise.news;

import android.view.View;

class HideAdRunnable implements Runnable {

    final NewsFlowAdDetailView owner;

    HideAdRunnable(NewsFlowAdDetailView nfadv) {
        owner = nfadv;
    }

    @Override
    public void run() {
        owner.markView.setVisibility(View.INVISIBLE);
    }
}
