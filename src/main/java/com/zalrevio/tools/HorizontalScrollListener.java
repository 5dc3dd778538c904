/*
 * Posts the owner's auto-scroll task again 100 ms after each scroll change, cancelling the pending
 * copy so the task runs once when scrolling stops. Does nothing while a finger is down or while
 * the view has no handler.
 */
package com.zalrevio.tools;

import android.view.ViewTreeObserver;

class HorizontalScrollListener implements ViewTreeObserver.OnScrollChangedListener {

    final HorizontalPaddingListener owner;

    HorizontalScrollListener(HorizontalPaddingListener owner) {
        this.owner = owner;
    }
    @Override
    public void onScrollChanged() {
        if (!owner.touching && owner.scrollView != null && owner.scrollView.getHandler() != null) {
            // 取消重复的自动滚动自动线程
            owner.scrollView.getHandler().removeCallbacks(owner.autoScrollTask);
            // 延迟启动自动滚动线程
            owner.scrollView.postDelayed(owner.autoScrollTask, 100);
        }
    }
}
