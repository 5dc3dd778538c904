/*
 * Extends ScrollView only to pass each scroll change to one optional ScrollListener, with the new
 * and old horizontal and vertical offsets in the order ScrollView reports them.
 */
package com.zalrevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll change to its ScrollListener.
 */
public class MyScrollView extends ScrollView {

    public static interface ScrollListener {
        public void onScroll(int l, int t, int oldl, int oldt);
    }

    private ScrollListener mScrollListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass handles the change first. With no listener set, nothing more happens.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            mScrollListener.onScroll(l, t, oldl, oldt);
        }
    }
}
