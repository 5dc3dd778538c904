/*
 * Snaps the ScrollView to its top resting position when it is within startOffset of the top,
 * otherwise to the bottom when the space left below is within startOffset. For example, bottom
 * 2000, height 800 and scrollY 1180 leave 20, which is within a startOffset of 50, so the view
 * snaps to the bottom.
 */
package com.zalrevio.tools;

import android.view.View;

class VerticalAutoScrollTask implements Runnable {

    final TopBottomPaddingListener owner;

    VerticalAutoScrollTask(TopBottomPaddingListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int scrollY = owner.scrollView.getScrollY();
        View childView = owner.scrollView.getChildAt(0);
        int diffVertical = childView.getBottom() - scrollY - owner.scrollView.getMeasuredHeight();

        if(scrollY <= owner.startOffset && !owner.touching) {
            owner.scrollToTop();
        } else if(diffVertical <= owner.startOffset && !owner.touching) {
            owner.scrollToBottom();
        }
    }
}
