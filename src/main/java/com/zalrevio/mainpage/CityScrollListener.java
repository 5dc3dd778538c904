package com.zalrevio.mainpage;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvivia.log.Statistics;

/**
 * Saves the hourly list's scroll position and logs the first swipe once per day tab.
 */
class CityScrollListener extends RecyclerView.OnScrollListener {
    final TodayWeatherPager listFragment;

    CityScrollListener(TodayWeatherPager todayWeatherPager) {
        this.listFragment = todayWeatherPager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        View chartView =
                listFragment.hourLayoutManager.getChildAt(0);
        if (chartView != null) {
            // Despite the names, savedScrollY holds the first child's left offset and savedScrollX
            // its adapter position.
            listFragment.savedScrollY = chartView.getLeft();
            listFragment.savedScrollX = listFragment.hourLayoutManager.getPosition(chartView);
            // Day 0 uses pendingFirstLoad as its once-only flag; other days reuse adEnabled for
            // the same purpose.
            if (listFragment.dayPosition == 0) {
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
