/*
 * Scroll listener for the search page's list: it records the latest scroll state, clears the
 * focused view when a touch scroll starts, and stops a fling at the footer on old platform
 * versions.
 */
package com.zalrevio.mainpage;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.zalrevio.tools.SystemUtils;

class ListScrollListener implements AbsListView.OnScrollListener {
    int scrollState = 0;
    final SearchWeatherFragment owner;

    ListScrollListener(SearchWeatherFragment searchWeatherFragment) {
        this.owner = searchWeatherFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int newState) {
        this.scrollState = newState;
        // State 1 is AbsListView's touch-scroll state; any exception while clearing focus is
        // ignored.
        if (1 == newState) {
            try {
                View v = this.owner.activity.getCurrentFocus();
                if (v != null) {
                    v.clearFocus();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // State 2 is the fling state; the fling is stopped only below API 11, when the last item
        // is visible and the footer's bottom is at or above the list's bottom.
        if (this.scrollState == 2 && Build.VERSION.SDK_INT < 11 && firstVisibleItem + visibleItemCount == totalItemCount && this.owner.footerView.getBottom() <= view.getBottom()) {
            SystemUtils.stopFling(view);
        }
    }
}
