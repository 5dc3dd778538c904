/*
 * Handles taps on the life-index grid by reading the tapped item from the presenter's index list
 * at the same position the adapter shows. A tap is first logged as a statistics event when the
 * host is the main activity. The lunar calendar item opens a calendar. With the preference switch
 * off it goes straight to the built-in page. With it on, a stored per-day click counter decides
 * between launching an installed app, starting a download on the second counted click, or falling
 * back to the built-in page. Any other item opens the detail screen with a slide-up transition.
 */
package com.zalrevio.callback;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.activity.LivingIndexDetailActivity;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.bean.LiveZhiShu;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.ScreenUtils;

class IndexItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Shared presenter whose index list, context and weather data are read on every click, so each
     * click sees the state from the latest refresh.
     */
    final LifeIndexPresenter presenter;
    
    IndexItemClickListener(final LifeIndexPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        LiveZhiShu zhiShu = presenter.indexList.get(position);
        // 点击统计
        if (zhiShu != null && presenter.context instanceof NewMainActivity) {
            String zhiShuName = zhiShu.getName();
            if (!TextUtils.isEmpty(zhiShuName)) {
                // Example: an item named "雨伞指数" produces the event key "首页_雨伞指数_点击"; items with
                // empty names are not logged.
                String clickKey = "首页_" + zhiShuName + "_点击";
                Statistics.onEvent(presenter.context, clickKey);
            }
        }
        
        if (zhiShu != null && zhiShu.getName() != null 
                && zhiShu.getName().equals("农历")) {
            if (!NetStateUtils.isHttpConnected(presenter.context)) {
                Toast.makeText(presenter.context,
                        "网络未连接，请连网重试。", Toast.LENGTH_SHORT).show();
            } else {
                final boolean directlyLaunch = PreferenceHelper.getInstance(
                        presenter.context).getBoolean("calendar_direct_switch", false);
                if (!directlyLaunch) { //开关关闭时直接打开内置日历页
                    presenter.openCalendarPage();
                } else {
                    //点击次数
                    presenter.lunarClickCount = PreferenceHelper.getInstance(
                            presenter.context).getInt("click_lunar_calendar_count", 0);
                    // isFirstClickOverADay runs before the count check, so the first-click
                    // timestamp is stored or renewed even when the count is 0. The count rises on
                    // the very first click or once a day has passed, and stops at 3. Example: 0
                    // becomes 1; another click the same day keeps 1; after a day it becomes 2,
                    // which triggers the download below.
                    if (presenter.isFirstClickOverADay() || presenter.lunarClickCount == 0) {
                        if (presenter.lunarClickCount < 3) {
                            presenter.lunarClickCount++;
                        }
                    }
                    // The count is written back on every click, even when it did not change.
                    PreferenceHelper.getInstance(presenter.context).putInt("click_lunar_calendar_count", presenter.lunarClickCount);
                    
                    if (SystemUtils.isPackageInstalled(presenter.context, "com.calendar2345")) {//万年历软件已安装
                        SystemUtils.launchApp(presenter.context, "com.calendar2345");
                    } else {//软件未安装
                        //不同次数处理
                        if (presenter.lunarClickCount == 2) {
                            //下载万年历，结束后打开内置日历页
                            ScreenUtils.downloadFile(presenter.context, "https://app.weather.example/download/calendar.apk",
                                    "万年历", new CalendarDownloadCallback(this));
                        } else {
                            // Counts 1 and 3 reach here, because the count is at least 1 after the
                            // step above. Only the second counted day offers the download.
                            presenter.openCalendarPage();
                        }
                    }
                }
            }
        } else {
            // This branch also runs when the item is null. The context is cast to Activity for the
            // transition, so a non-Activity context would throw ClassCastException.
            presenter.context.startActivity(LivingIndexDetailActivity.getIntent(presenter.context, 
                    presenter.weatherInfo.getCityName(), zhiShu, presenter.isToday, presenter.weatherInfo, presenter.area));
            ((Activity) presenter.context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.keep_position);
        }
    }

}
