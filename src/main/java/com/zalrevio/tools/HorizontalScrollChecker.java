/*
 * Decides, once a horizontal scroll has settled, whether the owner's scroll view should snap fully
 * to its start or end. It only reads the owner's view, touch flag and startOffset, and calls back
 * into the owner.
 */
package com.zalrevio.tools;

/**
 * Snaps the horizontal scroll view to its start or end target once it comes to rest near an edge.
 */
class HorizontalScrollChecker implements Runnable {

    final HorizontalPaddingListener owner;

    HorizontalScrollChecker(HorizontalPaddingListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int scrollX = owner.scrollView.getScrollX();
        int distanceToEnd = owner.scrollView.getChildAt(0).getRight() - scrollX - owner.scrollView.getMeasuredWidth();
        // No snapping happens while a finger is down, and positions between the two edge zones are
        // left alone.
        if (owner.touching) return;
        if (scrollX <= owner.startOffset) owner.scrollToStart();
        else if (distanceToEnd <= owner.startOffset) owner.scrollToEnd();
    }
}
