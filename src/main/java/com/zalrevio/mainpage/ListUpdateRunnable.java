/*
 * Wraps a call that gives TodayWeatherPager's nearby adapter a new city list, so the update can be
 * posted to another thread's queue and run there.
 */
package com.zalrevio.mainpage;

import java.util.List;

/**
 * 更新列表
 */
class ListUpdateRunnable implements Runnable{
    final TodayWeatherPager owner;
    final List list;


    ListUpdateRunnable(TodayWeatherPager owner, List list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public void run() {
        owner.mNearbyAdapter.setCities(list);
    }
}
