/*
 * One-shot layout listener that sets up edge snapping for a HorizontalScrollView once its first
 * layout is done. On that layout it unregisters itself, turns off overscroll, and installs a touch
 * listener and a scroll listener. Both share this object's touching flag and autoScrollTask. The
 * task is first posted 300 ms later and is posted again after touches end or scrolling settles.
 * scrollToStart and scrollToEnd compute the two resting positions from the three offsets.
 */
package com.zalrevio.tools;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

final class HorizontalPaddingListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final HorizontalScrollView scrollView;
    final Runnable autoScrollTask;

    final int startOffset;
    final int inset;
    final int endOffset;

    boolean touching;

    HorizontalPaddingListener(HorizontalScrollView scrollView, int startOffset, int inset,
                              int endOffset) {

        this.scrollView = scrollView;
        this.startOffset = startOffset;
        this.inset = inset;
        this.endOffset = endOffset;
        this.touching = false;

        this.autoScrollTask = new HorizontalScrollChecker(this);
    }

    @SuppressLint("NewApi")
    private void disableOverScroll() {
        int overscrollMode = View.OVER_SCROLL_NEVER;  // API 9
        scrollView.setOverScrollMode(overscrollMode);
    }

    final void scrollToStart() {
        scrollView.smoothScrollTo(startOffset - inset, scrollView.getScrollY());
    }

    final void scrollToEnd() {
        View childView = scrollView.getChildAt(0);
        // The normal maximum is the content's right edge minus the viewport width, shifted by
        // -startOffset + endOffset; for example, right 1000, width 400, startOffset 50 and
        // endOffset 20 give 570.
        int maxScollX = childView.getRight() - scrollView.getMeasuredWidth() - startOffset + endOffset;
        scrollView.smoothScrollTo(
                maxScollX,
                scrollView.getScrollY());
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so that later layouts do not install more listeners or post more tasks.
        scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        int currentApiVersion = Build.VERSION.SDK_INT;
        // The overscroll mode is set only on API level 10 and above.
        if (currentApiVersion > 9) {
            disableOverScroll();
        }

        scrollView.setOnTouchListener(new HorizontalTouchListener(this));

        // onScrollChanged在移动吗处于后台滚动时回调，手动操作和自动滚动会触发，但手动操作屏幕滚动时onTouch也会同时被回调
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new HorizontalScrollListener(this));

        // 启动第一次自动滚动
        scrollView.postDelayed(autoScrollTask, 300);
    }
}
