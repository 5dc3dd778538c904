/*
 * Handles a tap on the calendar entry: logs a statistics event, closes the calendar popup if it is
 * showing, then opens the calendar page with the host's advertisement.
 */
package com.zalrevio.mainpage;

import android.view.View;

import com.pelvivia.log.Statistics;
import com.zalrevio.tools.ScreenUtils;

class CalendarEntryClickListener implements View.OnClickListener {
    final WeatherMainFragment host;

    CalendarEntryClickListener(WeatherMainFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        Statistics.onEvent(host.activity, "万年历展开页点击");
        // Dismissal is guarded and its exceptions swallowed, so the calendar page opens even if
        // closing fails.
        if (host.calendarPopup != null && host.calendarPopup.isShowing()) {
            try {
                host.calendarPopup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ScreenUtils.openCalendarPage(host.activity, host.advertisement);
    }
}
