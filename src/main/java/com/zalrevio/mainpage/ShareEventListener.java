/*
 * On a share-item click, captures the host's view to a file and passes its path and the item
 * string to the page at the activity's current position; the casts require a NewMainActivity and a
 * OneDayFragment there, and cancel does nothing.
 */
package com.zalrevio.mainpage;

import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.share.WeatherShareUtils;
import com.zalrevio.view.ShareDialog;

class ShareEventListener implements ShareDialog.OnEventListener {
    final WeatherMainFragment host;

    ShareEventListener(WeatherMainFragment host) {
        this.host = host;
    }

    @Override
    public void onItemClick(String s) {
        int position = ((NewMainActivity) host.activity).getCurrentPosition();
        String filePath = WeatherShareUtils.captureViewToFile(host.activity, host.view, true);
        ((OneDayFragment) host.weatherPages.get(position))
            .shareWeather(filePath, s);
    }

    @Override
    public void onCancelEvent() {
    }
}
