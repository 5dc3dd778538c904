/*
 * Splash provider for iFLY ads. start either schedules a failure on 2G networks or launches an
 * IflyAdLoader, whose IflyAdListener passes the first ad to showAd. showAd fills the container
 * with the ad image and a source label and wires up touch and click handling. Package-level fields
 * are shared with the helper listener classes, so setCallback and start must come before any
 * result for them to be populated. cancel only sets a flag that the load listener checks later.
 */
package com.zalrevio.advertise.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.image.cache.ImageCache;
import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.advertise.ifly.IFLYAdDataRef;
import com.zalrevio.advertise.ifly.IflyAdLoader;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.ScreenUtils;
import com.zalrevio.view.WeatherDialog;

public class IflySplashAd implements SplashAdProvider, View.OnTouchListener {
    Context context;
    private FrameLayout container;
    Callback callback;
    /**
     * Checked when the load result arrives; cancel does not stop a request in flight.
     */
    boolean canceled;

    private IflyAdLoader.AdLoadListener iflyListener;
    private Handler handler;
    /**
     * Raw screen coordinates of the last touch down and up on the ad image, recorded by onTouch
     * and passed along with the click.
     */
    float downX, downY, upX, upY;

    TextView sourceLabel;
    private static final Object sentinel = 1;

    public IflySplashAd() {
        initListeners();
    }

    private void initListeners() {
        // Bound to the main looper, so the 2G failure task runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        iflyListener = new IflyAdListener(this);
    }

    void showAd(IFLYAdDataRef adData) {
        try {
            ImageView imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The boolean from displayImage decides whether onShown fires right here.
            // ImageLoadListener also calls onShown when its onLoaded runs.
            boolean loaded = ImageCache.getInstance(context, context.getString(R.string.cache_dir))
                    .displayImage(adData.getImage(), imageView, -1, sentinel != sentinel, new ImageLoadListener(this));
            LogUtil.v("IFLYSplashAd-wiikii", "onShow imageUrl = " + adData.getImage());
            // The exposure is reported as soon as the view is built, before it is attached or its
            // image has loaded.
            adData.onExposured(imageView, 0, "openad");
            Statistics.onEvent(context, "讯飞开屏展示");
            // The touch listener records the coordinates that the click listener later forwards
            // with the click.
            imageView.setOnTouchListener(this);
            imageView.setOnClickListener(new IflyClickListener(this, adData));
            String sourceMark = adData.getAd_source_mark();
            sourceLabel = new TextView(context);
            sourceLabel.setBackgroundColor(Color.parseColor("#10000000"));
            // Without a source mark the label reads only the ad word; with one, the mark comes
            // first.
            sourceLabel.setText((sourceMark == null ? "广告" : sourceMark + " 广告"));
            sourceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            sourceLabel.setTextColor(Color.parseColor("#B3FFFFFF"));
            sourceLabel.setPadding(10, 0, 10, 0);
            // With no container, the views are built and the exposure is still reported, but
            // nothing is attached.
            if (container != null) {
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                container.addView(sourceLabel, params);

            }
            if (loaded && callback != null) {
                callback.onShown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a centered dialog whose confirm button forwards the click through
     * DialogConfirmListener. It does nothing if the context, ad or message is missing.
     */
    final void showConfirmDialog(Context context, View v, IFLYAdDataRef adData, String message) {
        if (context != null && adData != null && !TextUtils.isEmpty(message)) {
            WeatherDialog dialog =
                    WeatherDialog.getNormalDialog(context, "提示信息",
                            message, "继续", "取消", new DialogConfirmListener(this, adData, v));
            dialog.setContentGravity(Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL);

            dialog.show();
        }
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void start(Context context, FrameLayout container) {
        LogUtil.v("IFLYSplashAd-wiikii", "startAdvertise ");
        this.context = context;
        this.container = container;
        // On 2G no request is made; ShowTimeoutTask calls onFailed about 100 ms later on the main
        // thread.
        if (NetStateUtils.is2GNetwork(context)) {
            // 2G网络下不请求广告，稍后直接回调失败
            handler.postDelayed(new ShowTimeoutTask(this), 100);
        } else {
            // The width and height from ScreenUtils are passed to the loader along with the
            // "openad" position.
            int width = ScreenUtils.getScreenDimension(IflySplashAd.this.context, 0);
            int height = ScreenUtils
                    .getScreenDimension(IflySplashAd.this.context, 1);
            new IflyAdLoader(context, iflyListener, "openad", width, height).load();
            Statistics.onEvent(IflySplashAd.this.context, "讯飞开屏请求");
        }
    }


    @Override
    public void cancel() {
        this.canceled = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 按下
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getRawX();
                upY = event.getRawY();
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener still receives the
        // tap.
        return false;
    }

    @Override
    public String getProviderName() {
        return "ifly";
    }
}
