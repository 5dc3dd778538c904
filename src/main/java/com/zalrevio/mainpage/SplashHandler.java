/*
 * Drives the splash screen's timed steps on the fragment's handler: message 0 is a countdown tick,
 * 1 leaves the screen, 2 ends a splash ad that did not show in time. Every message is dropped
 * while the fragment is paused.
 */
package com.zalrevio.mainpage;

import android.os.Handler;
import android.os.Message;

import com.zalrevio.tools.LogUtil;

class SplashHandler extends Handler {
    final SplashFragment fragment;

    SplashHandler(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (!fragment.paused) {
            int what = msg.what;
            // Removes other queued messages of the same code, so duplicate finish or tick messages
            // collapse into this one.
            fragment.handler.removeMessages(msg.what);

            switch (what) {
                // countdown tick
                case 0:
                    // arg1 holds the value that was scheduled, and the lowered value is stored and
                    // shown; when arg1 is 1 the count becomes 0, the text keeps "1", and the
                    // fragment proceeds.
                    fragment.countdown = --msg.arg1;
                    if (fragment.countdown > 0) {
                        fragment.countdownText.setText("" + fragment.countdown);
                    }
                    if (fragment.countdown > 0) {
                        fragment.scheduleCountdown(fragment.countdown);
                    } else {
                        fragment.proceedToMain();
                    }
                    break;
                // leave the splash screen
                case 1:
                    fragment.proceedToMain();
                    break;
                // splash ad did not show in time
                case 2:
                    LogUtil.log("nimbus", "NewMainActivity cancel splash ad");
                    // Makes any later onShown or onFailed callback do nothing.
                    fragment.timedOut = true;
                    if (fragment.splashAd != null) {
                        fragment.splashAd.cancel();
                    }
                    fragment.proceedToMain();
                    break;
            }
        }
    }
}
