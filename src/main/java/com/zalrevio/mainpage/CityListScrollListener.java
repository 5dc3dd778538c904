/*
 * Scroll listener for TodayWeatherPager's list, doing three jobs on each scroll. While the current
 * page's news-flow ad view is still on its first show and the fragment is visible, it reports to
 * the ad how far through the content the visible bottom has reached. It stops the fling once the
 * last item's bottom meets the list's bottom. While the first row is visible, it computes how far
 * the header has scrolled, reports that to mListener and darkens mMaskingBackground with black at
 * up to 40% alpha. Heights are measured lazily and cached in fields.
 */
package com.zalrevio.mainpage;

import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;

import com.zalrevio.R;
import com.zalrevio.advertise.news.NewsFlowAdView2;
import com.zalrevio.tools.SystemUtils;

class CityListScrollListener implements AbsListView.OnScrollListener {
    private int scrollState;
    /**
     * Cached sizes stay 0 until measured and are remeasured on each scroll while still 0 or less.
     */
    int headerHeight;
    int footerHeight;
    int itemHeight;
    int firstItemHeight;
    final TodayWeatherPager fragment;

    CityListScrollListener(TodayWeatherPager todayWeatherPager) {
        this.fragment = todayWeatherPager;
        scrollState = 0;
        firstItemHeight = 0;
        headerHeight = 0;
        footerHeight = 0;
        itemHeight = 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalCount) {
        NewsFlowAdView2 newsFlowAdView2 = null;
        // Page 0 uses the today ad view and every other page uses the tomorrow ad view.
        if (fragment.mPosition == 0) {
            newsFlowAdView2 = fragment.mTodayAdView;
        } else {
            newsFlowAdView2 = fragment.mTomorrowAdView;
        }
        if (newsFlowAdView2 != null && newsFlowAdView2.isFirstShow() && fragment.isVisible()) {
            // Short lists with totalCount of 2 or less report a fixed 0.8.
            if (totalCount <= 2) {
                newsFlowAdView2.onScrollPercent(0.8f);
            } else if (firstVisibleItem >= 1 && totalCount >= 2) {
                if (headerHeight <= 0) {
                    headerHeight = fragment.getViewHeight(fragment.mHeaderView);
                }
                if (footerHeight <= 0) {
                    footerHeight = fragment.getViewHeight(fragment.mFooterView);
                }
                if (firstItemHeight <= 0) {
                    // This holds the list view's own height, which is added as the visible span in
                    // showHeight.
                    firstItemHeight = listView.getHeight();
                }
                if (itemHeight <= 0) {
                    itemHeight = fragment.activity.getResources().getDimensionPixelOffset(R.dimen.wea_item_height);
                }
                if (headerHeight > 0 && footerHeight > 0 && itemHeight > 0) {
                    // For example, header 300, footer 200, item 100 and totalCount 12 give 300 +
                    // 200 + 100 × 10 = 1500.
                    int totalHeight = headerHeight + footerHeight + itemHeight * (totalCount - 2);
                    View childView = listView.getChildAt(0);
                    if (childView != null) {
                        // The first child's hidden part, the rows above it, the header and the
                        // list height give the visible bottom. For example, with top −40,
                        // firstVisibleItem 3, item 100, header 300 and list 800: 40 + 200 + 300 +
                        // 800 = 1340, so percent = 1340 / 1500 ≈ 0.89.
                        int showHeight = -childView.getTop() + (firstVisibleItem - 1) * itemHeight + headerHeight + firstItemHeight;
                        float percent = showHeight / (float) totalHeight;
                        newsFlowAdView2.onScrollPercent(percent);
                    }
                }
            }
        }
        // True when the last adapter item is on screen; the last child view is then compared with
        // the list's bottom.
        if (firstVisibleItem + visibleItemCount == totalCount) {
            View lastItemView = listView.getChildAt(listView.getChildCount() - 1);
            if (listView.getBottom() == lastItemView.getBottom()) {
                SystemUtils.stopFling(listView);
            }
        }
        if (firstVisibleItem == 0 && fragment.mHeaderView != null && fragment.mListView != null) {
            // This local float shadows the cached field and holds the header's current height.
            float headerHeight = fragment.mHeaderView.getHeight();
            int headerTop = fragment.mHeaderView.getTop();
            float top = fragment.mListView.getTop();
            // The header's top goes negative as it scrolls up. For example, list top 0, header top
            // −150 and height 300 give 0.5.
            float scrollPercent = (top - headerTop) / headerHeight;
            if (fragment.mListener != null) {
                fragment.mListener.noticeScrollChanged(scrollPercent, (int) (top - headerTop), fragment.getAqiColor());
            }
            float alpha = scrollPercent;
            // Values under 0.02 count as 0 and values above 1 are clamped, so alpha stays within
            // [0, 1].
            if (scrollPercent < 0.02f) {
                alpha = 0.0f;
            } else if (scrollPercent > 1.0f) {
                alpha = 1.0f;
            }
            int color = Color.parseColor("#000000");
            // The most is 255 × 0.4 = 102; a scroll fraction of 0.5 gives alpha 51.
            color = Color.argb((int) ((alpha * 255.0f) * 0.4f), Color.red(color), Color.green(color), Color.blue(color));
            fragment.mMaskingBackground.setBackgroundColor(color);
        }
    }
}
