/*
 * Contract shared by the Baidu and iFLY splash providers: set a Callback, then start into a
 * container. cancel marks the ad so that a late result reports onFailed instead of onShown.
 */
package com.zalrevio.advertise.splash;

import android.content.Context;
import android.widget.FrameLayout;

public interface SplashAdProvider {
    void setCallback(Callback callback);

    void start(Context context, FrameLayout container);

    void cancel();

    String getProviderName();

    interface Callback {
        void onShown();

        void onDismissed();

        void onFailed();

        void onClicked();
    }
}
