/*
 * Splash provider backed by the Baidu SDK. start builds the SDK splash inside the given container,
 * and a BaiduSplashListener created once in the constructor reads this object's context, callback
 * and canceled flag to route SDK events.
 */
package com.zalrevio.advertise.splash;

import android.content.Context;
import android.widget.FrameLayout;

import com.baidu.mobads.SplashAdListener;
import com.pelvivia.log.Statistics;

public class BaiduSplashAd implements SplashAdProvider {
    private static final String APP_ID = "YOUR_BAIDU_APP_ID";
    Context context;
    Callback callback;
    /**
     * Set by cancel and read by the listener; once true, a later ad presentation is reported as a
     * failure instead of as shown.
     */
    boolean canceled;
    private SplashAdListener listener;

    public BaiduSplashAd() {
        initListener();
    }

    private void initListener() {
        listener = new BaiduSplashListener(this);
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void start(Context context, FrameLayout container) {
        this.context = context;
        // The SDK object is not kept; its events arrive through the listener. context is assigned
        // just before so the listener's statistics have it.
        new com.baidu.mobads.SplashAd(context, container, listener, APP_ID, true);
        Statistics.onEvent(context, "百度开屏请求次数");
    }

    @Override
    public void cancel() {
        this.canceled = true;
    }

    @Override
    public String getProviderName() {
        return "baidu";
    }
}
