/*
 * One flag gates both touch entry points of ScrollView, and a change takes effect from the next
 * event.
 */
package com.zalrevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that can be locked: with setCanScroll(false) it ignores drags and its children get
 * the touches.
 */
public class CustomScrollView extends ScrollView {

    private boolean mCanScroll = true;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false keeps events with the children, so a locked view never starts a drag.
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A locked view reports any touches it receives as unconsumed.
        return mCanScroll && super.onTouchEvent(ev);
    }
}
