/*
 * Scroll listener for a OneDayFragment's list. On each scroll it stops a fling at the end of the
 * list and reports ad exposure to the activity's native ad view. When that animation setting is
 * on, it also sends broadcasts that start or stop the snow animation. While this page is current,
 * it passes the first row's scroll fraction to listenerA. When a touch scroll starts, it clears
 * the focused view.
 */
package com.zalrevio.mainpage;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.advertise.news.NewsFlowAdView;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.SystemUtils;

class MainScrollListener implements AbsListView.OnScrollListener {
    final OneDayFragment owner;

    MainScrollListener(OneDayFragment oneDayFragment) {
        this.owner = oneDayFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (1 == scrollState) {
            View v = this.owner.activity.getCurrentFocus();
            if (v != null) {
                v.clearFocus();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        float titleBarAlpha;
        // Once the last item is visible, first plus visible equals total, e.g. 5 + 3 == 8, and any
        // fling is stopped.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            SystemUtils.stopFling(view);
        }
        NewsFlowAdView adView = ((NewMainActivity) this.owner.activity).getNativeAdView();
        // Exposure counts only when the ad view is stopped and this page is visible and the
        // activity's current page. The list must also be scrolled past row 0 and hold more than
        // two items.
        if (adView != null && adView.isStopped() && this.owner.getUserVisibleHint() && this.owner.cityIndex == ((NewMainActivity) this.owner.activity).getCurrentPosition() && firstVisibleItem >= 1 && totalItemCount > 2) {
            adView.onShownCount(firstVisibleItem);
        }
        // Setting value 2 turns the snow broadcasts on: rows 0 to 2 at the top may start the
        // animation, and any later first row stops it.
        if (PreferenceHelper.getInstance(this.owner.activity).getAnimationSwitch(this.owner.activity) == 2) {
            if (firstVisibleItem <= 2) {
                // Without a header or below API 11 the value is 1, so the begin broadcast is sent;
                // otherwise it is sent only while the header's Y is non-zero.
                if (this.owner.headerView == null || Build.VERSION.SDK_INT < 11) {
                    titleBarAlpha = 1.0f;
                } else {
                    titleBarAlpha = this.owner.headerView.getY();
                }
                if (titleBarAlpha != 0.0f) {
                    this.owner.activity.sendBroadcast(new Intent("2345action_snow_animation_begin"));
                }
            } else if (this.owner.activity != null) {
                this.owner.activity.sendBroadcast(new Intent("2345action_snow_animation_stop"));
            }
        }
        // Only the first two rows report a scroll fraction.
        if (firstVisibleItem <= 1) {
            try {
                View firstVisibleItemView = view.getChildAt(0);
                if (firstVisibleItemView != null) {
                    float offset = (float) firstVisibleItemView.getTop();
                    float height = (float) firstVisibleItemView.getHeight();
                    // The fraction is the part of the first child scrolled off the top: a top of
                    // -60 with a height of 240 gives 0.25.
                    float d = Math.abs(offset / height);
                    if (this.owner.listenerA != null && this.owner.listenerB != null && this.owner.cityIndex == this.owner.listenerB.getCurrentPageIndex()) {
                        this.owner.listenerA.onScroll(d, 0, this.owner.getBackgroundColor());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
