package com.zalrevio.tools;

import android.view.ViewTreeObserver;

class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {

    final ScrollViewLayoutListener owner;

    ScrollChangedListener(ScrollViewLayoutListener owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollChanged() {
        // Each scroll change cancels the pending task and posts it again, so it runs 100 ms after
        // scrolling stops, unless owner.scrolled is set.
        if (!owner.scrolled && owner.scrollView != null && owner.scrollView.getHandler() != null) {
            owner.scrollView.getHandler().removeCallbacks(owner.scrollTask);
            owner.scrollView.postDelayed(owner.scrollTask, 100);
        }
    }
}
