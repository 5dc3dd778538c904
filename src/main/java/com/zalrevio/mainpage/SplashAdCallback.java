/*
 * Relays splash-ad events to the splash fragment. A shown ad cancels the timeout (message 2) and
 * starts the skip countdown; a closed or failed ad asks the fragment's handler to leave the screen
 * (message 1); clicks are only logged.
 */
package com.zalrevio.mainpage;

import android.view.View;

import com.pelvivia.log.Statistics;
import com.zalrevio.advertise.splash.SplashAdProvider;
import com.zalrevio.tools.LogUtil;

class SplashAdCallback implements SplashAdProvider.Callback {
    final SplashFragment fragment;

    SplashAdCallback(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShown() {
        // cancel the ad timeout
        fragment.handler.removeMessages(2);
        // A show after a failure or after the timeout fired is ignored, so only ads shown in time
        // raise the daily count, which is saved at once for resetDailyAdCount.
        if (!fragment.adFailed && !fragment.timedOut) {
            fragment.adShowCount++;
            fragment.prefs.putInt("current_ad_show_count", fragment.adShowCount);
            fragment.skipButton.setVisibility(View.VISIBLE);
            fragment.countdownText.setText("" + fragment.countdown);
            fragment.scheduleCountdown(fragment.countdown);
        }
    }

    @Override
    public void onDismissed() {
        LogUtil.log("IFLYSplashAd-nimbus", "splashAdvertise onAdClosed");
        // While paused nothing is sent; onResume later resumes the countdown or leaves.
        if (!fragment.paused) {
            fragment.handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onClicked() {
        LogUtil.log("IFLYSplashAd-nimbus", "splashAdvertise onAdClick");
        Statistics.onEvent(fragment.activity, "开屏广告_页面点击");
    }

    @Override
    public void onFailed() {
        LogUtil.log("IFLYSplashAd-nimbus", "splashAdvertise onAdFailed");
        fragment.handler.removeMessages(2);
        fragment.adFailed = true;
        // After a timeout, SplashHandler has already called proceedToMain, so no second finish is
        // sent.
        if (!fragment.paused && !fragment.timedOut) {
            fragment.handler.sendEmptyMessage(1);
        }
    }
}
