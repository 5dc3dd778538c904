/*
 * Refresh calls have to follow an order. A page checks isRefreshing and then marks the area with
 * setRefreshing before it loads. Whichever side finishes must clear the mark through
 * refreshComplete or completeRefreshing, or later loads of that area keep seeing it as busy.
 * addWeather and getCurrentWeatherInfo work together as one weather cache keyed by the area id
 * string.
 */
package com.zalrevio.callback;

import android.content.Intent;

import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;

/**
 * What a hosting activity (NewMainActivity, SearchMainActivity, AlarmClockActivity) offers to its
 * fragments and views: page switching, the current area and page, cached weather, and the
 * per-area refreshing marks.
 */
public interface ActivityCallback {

    void addWeather(String areaId, AreaWeatherInfo info);

    AreaWeatherInfo getCurrentWeatherInfo(String areaId);

    void changeFragment(int type);

    void dealIntent(Intent intent);

    int getChosedTab();

    BaseArea getCurrentArea();

    int getCurrentPosition();

    void setCurrentPosition(int position);

    int getLastFragmentTypeToAQI();

    void setLastFragmentTypeToAQI(int type);

    boolean getScrollToAqiFuture();

    void setScrollToAqiFuture(boolean scroll);

    /** Marks the area as loading, so that other pages do not load it twice. */
    void setRefreshing(String areaId);

    boolean isRefreshing(String areaId);

    /** The area has been loaded elsewhere: clears its mark and lets the shown page refresh. */
    void refreshComplete(String areaId);

    /** The page's own pull has ended (it shows the result itself): only the mark is cleared. */
    void completeRefreshing(boolean success, String message);
}
