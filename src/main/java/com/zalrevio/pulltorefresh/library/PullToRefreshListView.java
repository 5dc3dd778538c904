/*
 * Binds PullToRefreshBase to a ListView made in code. The readiness checks ask whether the list
 * can scroll further up or down, and a scroll hook on the list reports when its last row comes
 * into view.
 */
package com.zalrevio.pulltorefresh.library;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Pull to refresh around a ListView: pull down at its first row, pull up at its last. The
 * OnLastItemVisibleListener hears once each time the last row scrolls into view.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private OnLastItemVisibleListener mLastItemVisibleListener;
    /**
     * Visibility of the last row at the previous scroll change; the listener fires only on a
     * change from false to true.
     */
    private boolean mLastItemVisible;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mLastItemVisibleListener = listener;
    }

    /** The list is made without the layout's attributes, which belong to this holder (its id too). */
    @Override
    protected View createRefreshableView(Context context, AttributeSet attrs) {
        // Built from the base constructor, so at that point the listener field is still null;
        // reports reach a listener only after it is set.
        return new ListView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // An empty list never counts as showing its last row.
                boolean visible = getCount() > 0 && getLastVisiblePosition() == getCount() - 1;
                if (visible && !mLastItemVisible && mLastItemVisibleListener != null) {
                    mLastItemVisibleListener.onLastItemVisible();
                }
                mLastItemVisible = visible;
            }
        };
    }

    @Override
    protected boolean isReadyForPullDown2() {
        return !canScrollListCompat(getRefreshableView(), -1);
    }

    @Override
    protected boolean isReadyForPullUp2() {
        return !canScrollListCompat(getRefreshableView(), 1);
    }

    private static boolean canScrollListCompat(ListView list, int direction) {
        // API 19 and later answer directly; older versions fall back to child positions below.
        if (Build.VERSION.SDK_INT >= 19) {
            return list.canScrollList(direction);
        }
        int childCount = list.getChildCount();
        // With no laid-out rows, the list counts as unable to scroll either way, so pulls in both
        // directions are allowed.
        if (childCount == 0) {
            return false;
        }
        int first = list.getFirstVisiblePosition();
        if (direction > 0) {
            // Down: items exist beyond the visible ones, or the last visible row reaches past the
            // bottom padding. For example, with 20 items, first visible 15 and 5 children, 20 < 20
            // is false, so the last row's bottom decides.
            return first + childCount < list.getCount()
                    || list.getChildAt(childCount - 1).getBottom() > list.getHeight() - list.getPaddingBottom();
        }
        // Up: the first visible row is not item 0, or it starts above the top padding.
        return first > 0 || list.getChildAt(0).getTop() < list.getPaddingTop();
    }
}
