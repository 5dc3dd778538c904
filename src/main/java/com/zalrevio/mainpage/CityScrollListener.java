/*
 * Listens to the hourly chart's RecyclerView. On every scroll-state change it stores the first
 * child's left offset and adapter position in the pager. It also logs a swipe event once per armed
 * flag: pendingFirstLoad for page 0 and adEnabled for other pages. Each flag is cleared after
 * logging, so further scrolls log nothing until it is set again.
 */
package com.zalrevio.mainpage;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvivia.log.Statistics;

class CityScrollListener extends RecyclerView.OnScrollListener {
    final TodayWeatherPager listFragment;

    CityScrollListener(TodayWeatherPager todayWeatherPager) {
        this.listFragment = todayWeatherPager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        View chartView =
                listFragment.mLayoutManager.getChildAt(0);
        // With no child laid out, nothing is recorded or logged.
        if (chartView != null) {
            // mScrollOffset holds the first child's left offset and mScrollPosition its adapter
            // position.
            listFragment.mScrollOffset = chartView.getLeft();
            listFragment.mScrollPosition = listFragment.mLayoutManager.getPosition(chartView);
            if (listFragment.mPosition == 0) {
                if (listFragment.pendingFirstLoad) {
                    Statistics.onEvent(listFragment.activity, "今天小时天气_划动");
                    listFragment.pendingFirstLoad = false;
                }
            } else if (listFragment.adEnabled) {
                Statistics.onEvent(listFragment.activity, "明天小时天气_划动");
                listFragment.adEnabled = false;
            }
        }
    }
}
