/*
 * One-shot layout listener that sets up edge snapping for a vertical ScrollView once its first
 * layout is done. It unregisters itself, turns off overscroll, and installs a
 * VerticalTouchListener and a VerticalScrollListener. Both share the touching flag and the
 * VerticalAutoScrollTask held here. The task first runs 300 ms later, then again whenever a touch
 * ends or scrolling settles, and calls scrollToTop or scrollToBottom, whose targets come from the
 * offsets.
 */
package com.zalrevio.tools;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

final class TopBottomPaddingListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ScrollView scrollView;
    final Runnable autoScrollTask;

    final int startOffset;
    final int inset;
    final int endOffset;

    boolean touching;

    TopBottomPaddingListener(ScrollView scrollView, int startOffset, int inset,
                              int endOffset) {

        this.scrollView = scrollView;
        this.startOffset = startOffset;
        this.inset = inset;
        this.endOffset = endOffset;
        this.touching = false;

        this.autoScrollTask = new VerticalAutoScrollTask(this);
    }

    @SuppressLint("NewApi")
    private void disableOverScroll() {
        int overscrollMode = View.OVER_SCROLL_NEVER;  // API 9
        scrollView.setOverScrollMode(overscrollMode);
    }

    final void scrollToTop() {
        scrollView.smoothScrollTo(scrollView.getScrollX(), startOffset - inset);
    }

    final void scrollToBottom() {
        View childView = scrollView.getChildAt(0);
        // The usual maximum is the content's bottom edge minus the viewport height, shifted by
        // -startOffset + endOffset; for example, bottom 2000, height 800, startOffset 50 and
        // endOffset 30 give 1180.
        int maxScollY = childView.getBottom() - scrollView.getMeasuredHeight() - startOffset + endOffset;
        scrollView.smoothScrollTo(scrollView.getScrollX(), maxScollY);
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so that later layouts do not install more listeners or post more tasks.
        scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion > 9) {
            disableOverScroll();
        }

        scrollView.setOnTouchListener(new VerticalTouchListener(this));

        // onScrollChanged在移动吗处于后台滚动时回调，手动操作和自动滚动会触发，但手动操作屏幕滚动时onTouch也会同时被回调
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new VerticalScrollListener(this));

        // 启动第一次自动滚动
        scrollView.postDelayed(autoScrollTask, 300);
    }
}
