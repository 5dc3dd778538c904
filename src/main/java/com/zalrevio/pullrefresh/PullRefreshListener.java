/*
 * Callbacks a PtrFrameLayout sends about the start, refresh and end of a pull, plus the check that
 * gates each drag.
 */
package com.zalrevio.pullrefresh;

import android.view.View;

/**
 * The handler a PtrFrameLayout asks whether a pull may start and tells of the pull's course.
 */
public interface PullRefreshListener {

    /** A refresh starts; the handler ends it with PtrFrameLayout.refreshComplete(). */
    void onPullRefresh(PtrFrameLayout frame);

    /** The header leaves its rest position. */
    void onPullStart(PtrFrameLayout frame);

    /** The header is back at rest, after a refresh or a pull that did not start one. */
    void onPullEnd(PtrFrameLayout frame);

    /**
     * Asked each time a drag is about to be claimed; false leaves the touch with the children.
     */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View header, View content);
}
