/*
 * Shows air-quality data for the current area in a single AQIView that is built once and reused
 * each time the fragment's view is recreated. Each onCreateView ends in refreshIfPending, which
 * either forces a full refresh of the view or loads weather from the callback's cache, falling
 * back to stored data. setRefreshPending arms that forced refresh for the next showing. onStart
 * and onResume then scroll the view to the top, push data to it and clear area notifications.
 * Those lifecycle calls rely on aqiView having been created in onCreateView.
 */
package com.zalrevio.mainpage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrevio.R;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.WeatherDataUtil;
import com.zalrevio.tools.NotificationHelper;
import com.zalrevio.view.AQIView;

public class AqiFragment extends BaseFragment {
    private AQIView aqiView;
    private boolean refreshPending = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The view is created only on the first call, so the instance outlives the fragment's
        // view; setTabVisible runs only then, and any exception from it is printed and ignored.
        if (aqiView == null) {

            aqiView = new AQIView(activity);

            if (activity instanceof NewMainActivity) {
                try {
                    ((NewMainActivity) activity).setTabVisible(true);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        } else {
            // A reused view can still be attached to the previous container, and Android refuses
            // to add a child that already has a parent, so it is detached first.
            ViewGroup parentView = (ViewGroup) aqiView.getParent();
            if (parentView != null) {
                parentView.removeView(aqiView);
            }
        }
        aqiView.setHourAndDay(true);
        refreshIfPending();
        return aqiView;
    }

    /**
     * Takes weather from the callback's cache by area id; on a miss it parses the stored data and
     * adds the result to the cache. If the stored data is empty, setViewData receives null. With
     * no area nothing happens, and exceptions are printed and swallowed.
     */
    public void loadWeather() {
        try {
            BaseArea baseArea = getArea();
            if (baseArea != null) {
                aqiView.setArea(baseArea);
                AreaWeatherInfo areaWeatherInfo = callback.getCurrentWeatherInfo(baseArea.getAreaId());
                if (areaWeatherInfo == null) {
                    String data = WeatherDataUtil.getWeatherData(activity, baseArea.getAreaId());
                    if (!TextUtils.isEmpty(data)) {
                        areaWeatherInfo = WeatherCommon.getInstance().parseAreaWeather(data, baseArea.getAreaId());
                        callback.addWeather(baseArea.getAreaId(), areaWeatherInfo);
                    }
                }

                aqiView.setViewData(areaWeatherInfo);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void getCreateTableSql() {
        loadWeather();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // No null check here, so this assumes onCreateView has already run.
        aqiView.smoothTop();
    }

    @Override
    public void onResume() {
        if (aqiView != null) {
            aqiView.setBackgroundColor(getResources().getColor(R.color.main_list_bg));
        }
        super.onResume();
        aqiView.notifyData();
        // Clears AQI notifications for the area now on screen, when one is assigned.
        BaseArea area = getArea();
        if (area != null) {
            NotificationHelper.getInstance().cancelNotificationsByArea(activity, area.getAreaId(), "activity_aqi");
        }
    }

    /**
     * Returns null until the view exists.
     */
    public BaseArea getCurrentArea() {
        return aqiView != null ? aqiView.getArea() : null;
    }

    public void pauseIfVisible() {
        // Pauses the view only while the callback reports chosen tab index 0.
        if (aqiView != null && callback.getChosedTab() == 0) {
            aqiView.pause();
        }
    }

    /**
     * 下次显示是是否刷新AQI数据
     */
    public void setRefreshPending(boolean value) {
        // The flag is read by refreshIfPending when the view is next created.
        refreshPending = value;
    }

    /**
     * With the flag set, the view is pointed at the current area if there is one, refreshData is
     * called and the flag is cleared, so one setRefreshPending(true) gives exactly one forced
     * refresh. Otherwise loadWeather runs.
     */
    public void refreshIfPending() {
        if (refreshPending) {
            BaseArea area = getArea();
            if (area != null) {
                aqiView.setArea(area);
            }
            aqiView.refreshData();
            refreshPending = false;
        } else {
            loadWeather();
        }
    }
}
