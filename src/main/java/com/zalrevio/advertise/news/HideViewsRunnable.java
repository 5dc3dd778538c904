/*
 * Hides both leftMark and rightMark of a NewsFlowAdView as INVISIBLE, so both keep their layout
 * space.
 */
package com.zalrevio.advertise.news;

import android.view.View;

class HideViewsRunnable implements Runnable {

    final NewsFlowAdView owner;

    HideViewsRunnable(NewsFlowAdView nfadv) {
        owner = nfadv;
    }

    @Override
    public void run() {
        owner.leftMark.setVisibility(View.INVISIBLE);
        owner.rightMark.setVisibility(View.INVISIBLE);
    }
}
