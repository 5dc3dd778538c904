/*
 * Fetches the app's ad list on a background thread and hands it to the main fragment. The request
 * URL carries the channel meta-data and screen density; a non-empty "data" array is cached in
 * preferences and parsed, an empty one clears the cache, and an empty response body falls back to
 * parsing the cached array. Whenever the host then has an advertisement, NotifyListenersRunnable
 * is posted to the host's handler so it runs on that handler's thread.
 */
package com.zalrevio.mainpage;

import android.text.TextUtils;

import com.zalrevio.http.HttpUtil;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.SystemUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class AdsFetchTask implements Runnable {
    final WeatherMainFragment host;

    AdsFetchTask(WeatherMainFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            String channel;
            try {
                // Reading the channel may throw; an empty channel still lets the request go out
                // with a blank an_channel value.
                channel = host.readMetaData(host.activity, "UMENG_CHANNEL");
            } catch (Exception e) {
                e.printStackTrace();
                channel = "";
            }

            int dpi = SystemUtils.getDisplayMetrics(host.activity).densityDpi;
            String url = String.format(
                "http://weather.example/api/getAppAds.json?an_channel=%s&density=%d",
                channel, dpi);

            String body = HttpUtil.httpGet(
                host.activity.getApplicationContext(), url);

            if (!TextUtils.isEmpty(body)) {
                JSONObject json = new JSONObject(body.trim());
                String errorCode = json.getString("errorCode");
                // Any errorCode other than "0" leaves both cache and host unchanged; a missing
                // errorCode or data key throws into the outer catch.
                if ("0".equals(errorCode)) {
                    JSONArray arr = json.getJSONArray("data");
                    if (arr.length() == 0) {
                        PreferenceHelper.getInstance(host.activity)
                            .remove("advertisement");
                    } else {
                        PreferenceHelper.getInstance(host.activity)
                            .saveString("advertisement", arr.toString());
                        host.parseAdvertisements(arr);
                    }
                }
            } else {
                // offline: fall back to the cached ad list
                String cached = PreferenceHelper.getInstance(host.activity)
                    .getString("advertisement", "");
                if (!TextUtils.isEmpty(cached)) {
                    JSONArray arr = new JSONArray(cached);
                    host.parseAdvertisements(arr);
                }
            }

            if (host.advertisement != null) {
                host.handler.post(new NotifyListenersRunnable(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
