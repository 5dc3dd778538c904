package com.zalrevio.tools;

import android.view.ViewTreeObserver;

class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {

    final TopBottomPaddingListener owner;

    ScrollChangedListener(TopBottomPaddingListener owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollChanged() {
        // Each scroll change cancels the pending task and posts it again, so it runs 100 ms after
        // scrolling stops, unless owner.touching is set.
        if (!owner.touching && owner.scrollView != null && owner.scrollView.getHandler() != null) {
            owner.scrollView.getHandler().removeCallbacks(owner.autoScrollTask);
            owner.scrollView.postDelayed(owner.autoScrollTask, 100);
        }
    }
}
