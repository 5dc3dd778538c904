/*
 * Translates Baidu splash SDK events into SplashAdProvider.Callback calls for one BaiduSplashAd.
 * Each event logs a statistic, and the callback is skipped when none is set.
 */
package com.zalrevio.advertise.splash;

import com.baidu.mobads.SplashAdListener;
import com.pelvivia.log.Statistics;

class BaiduSplashListener implements SplashAdListener {

    final BaiduSplashAd splashAd;

    BaiduSplashListener(BaiduSplashAd splashAd) {
        this.splashAd = splashAd;
    }

    @Override
    public void onAdPresent() {
        // An ad that appears after cancel was requested counts as a timeout and reports onFailed,
        // so a caller that gave up does not get onShown from here.
        if (splashAd.canceled) {
            Statistics.onEvent(splashAd.context, "百度开屏请求超时次数");
            if (splashAd.callback != null) {
                splashAd.callback.onFailed();
            }
        } else {
            // A timely presentation records both a success and an exposure before onShown.
            Statistics.onEvent(splashAd.context, "百度开屏请求成功次数");
            Statistics.onEvent(splashAd.context, "百度开屏曝光次数");
            if (splashAd.callback != null) {
                splashAd.callback.onShown();
            }
        }
    }

    @Override
    public void onAdDismissed() {
        if (splashAd.callback != null) {
            splashAd.callback.onDismissed();
        }
    }

    @Override
    public void onAdFailed(String msg) {
        Statistics.onEvent(splashAd.context, "百度开屏请求失败次数");
        if (splashAd.callback != null) {
            splashAd.callback.onFailed();
        }
    }

    @Override
    public void onAdClick() {
        Statistics.onEvent(splashAd.context, "百度开屏点击次数");
        if (splashAd.callback != null) {
            splashAd.callback.onClicked();
        }
    }
}
