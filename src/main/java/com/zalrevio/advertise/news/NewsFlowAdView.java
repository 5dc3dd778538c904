/*
 * Shows two ads side by side, left and right, and keeps them refreshed on a Handler. The view
 * starts GONE and stopped; onShownCount starts it, and scheduleFetch then posts the fetch
 * runnables. fetchAd lazily creates a NewsFlowAdFactory whose callback receives results, and
 * retries after a delay when there is no connection. showAds and updateAdView pick two list
 * positions and bind an ad to each slot. dispatchTouchEvent records touch coordinates that the
 * click listeners report. onPause and destroy cancel the pending runnables, and the paused,
 * fetching and stopped flags gate rescheduling.
 */
package com.zalrevio.advertise.news;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.SystemUtils;
import com.zalrevio.view.WeatherDialog;
import com.image.cache.ImageCache;

import java.util.List;
import java.util.Random;

public class NewsFlowAdView extends RelativeLayout {

    private static final String LOG_TAG = "feng";
    /**
     * Two slots. With exactly this many ads the slots are fixed to 0 and 1, removeDuplicateAds
     * never trims below it, and hasEnoughShows compares showCount against it.
     */
    private static final int MIN_AD_COUNT = 2;
    /**
     * Retry delay of 11 s for fetchRunnable when fetchAd finds no HTTP connection.
     */
    private static final long FETCH_RETRY_DELAY = 11000L;

    private ImageView leftImage;
    private TextView leftTitle;
    TextView leftMark;
    private ImageView rightImage;
    private TextView rightTitle;
    TextView rightMark;
    private View splitLine;

    private NewsFlowAdFactory adLoader;
    /**
     * Bound to the Looper of the constructing thread, so every runnable posted here runs on that
     * thread.
     */
    Handler handler = new Handler();

    /**
     * Positions in ads of the currently bound left and right ads, -1 before the first bind;
     * removeDuplicateAds reads them against the list being replaced.
     */
    private int leftIndex, rightIndex;
    private Random random;
    private Animation hideAnim, showAnim;
    private AdData leftAd;
    private AdData rightAd;

    List<AdData> ads;

    boolean paused;
    boolean fetching;
    /**
     * Starts true; only onShownCount clears it and destroy sets it again. While it is true,
     * scheduleFetch does nothing.
     */
    private boolean stopped = true;
    long lastFetchTime;
    int showCount;

    /**
     * Kept as fields so cancelCallbacks can remove exactly these instances from the handler.
     */
    Runnable hideRunnable = new ExposureCheckRunnable(this);
    Runnable exposeRunnable = new CarouselRunnable2(this);
    Runnable fetchRunnable = new FetchFirstAdRunnable(this);
    Runnable delayedFetchRunnable = new FetchNextAdBRunnable(this);

    private View leftLayout;
    private View rightLayout;

    public NewsFlowAdView(Context context) {
        super(context);
        initView(context);
    }

    public NewsFlowAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    final boolean hasEnoughShows() {
        return showCount >= MIN_AD_COUNT;
    }

    /**
     * The Wi-Fi window is 10 s and the interval 15 s; otherwise they are 25 s and 30 s. Past the
     * window it returns 5000, otherwise the interval minus elapsed time. Example: on Wi-Fi 4000 ms
     * after lastFetchTime gives 11000; on mobile 20000 ms after gives 10000.
     */
    final long getNextFetchTime() {
        boolean wifi = NetStateUtils.isWifiConnected(getContext());
        long now = System.currentTimeMillis();
        long next5, next;
        if (wifi) {
            next5 = 10000L;
        } else {
            next5 = 25000L;
        }
        if (now - lastFetchTime > next5) {
            next = 5000L;
        } else if (wifi) {
            next = 15000L - (now - lastFetchTime);
        } else {
            next = 30000L - (now - lastFetchTime);
        }
        return next;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ad_view, this);

        // Each image is half the screen width minus the dp15 dimension and 5 dp, and two thirds as
        // tall. Example: a 1080 px screen at density 3 gives 540 − 45 − 15 = 480 wide and 320
        // high.
        int oneWidth = SystemUtils.getScreenWidth(context) / 2
                - getResources().getDimensionPixelOffset(R.dimen.dp15) - DensityUtils.dip2px(context, 5f);
        int oneHeight = (int) ((float) oneWidth / 3f * 2f);

        splitLine = findViewById(R.id.ad_split_line);
        splitLine.setVisibility(View.GONE);
        leftLayout = findViewById(R.id.ad_left_layout);
        leftImage = (ImageView) findViewById(R.id.ad_left_view_image);
        leftTitle = (TextView) findViewById(R.id.ad_left_view_title);
        leftMark = (TextView) findViewById(R.id.ad_left_view_mark);
        rightLayout = findViewById(R.id.ad_right_layout);
        rightImage = (ImageView) findViewById(R.id.ad_right_view_image);
        rightTitle = (TextView) findViewById(R.id.ad_right_view_title);
        rightMark = (TextView) findViewById(R.id.ad_right_view_mark);

        // The params are changed in place during construction, before the first layout pass, so
        // the new sizes apply when the view is first laid out.
        RelativeLayout.LayoutParams sLayoutParams = (LayoutParams) leftImage.getLayoutParams();
        sLayoutParams.width = oneWidth;
        sLayoutParams.height = oneHeight;
        sLayoutParams = (LayoutParams) rightImage.getLayoutParams();
        sLayoutParams.width = oneWidth;
        sLayoutParams.height = oneHeight;

        // setFlags replaces every paint flag, so anti-aliasing has to be switched back on
        // afterwards.
        leftTitle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        leftTitle.getPaint().setAntiAlias(true);
        rightTitle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rightTitle.getPaint().setAntiAlias(true);

        // Grows each slot vertically from 0 to full height over 500 ms; fillAfter keeps the end
        // state. hideAnim does the reverse in 300 ms.
        showAnim = new ScaleAnimation(1, 1, 0, 1);
        showAnim.setDuration(500L);
        showAnim.setFillAfter(true);
        hideAnim = new ScaleAnimation(1, 1, 1, 0);
        hideAnim.setDuration(300L);
        hideAnim.setFillAfter(true);

        random = new Random();
        random.setSeed(System.currentTimeMillis());
        leftIndex = rightIndex = -1;
        paused = false;
        showCount = 0;
        stopped = true;

        setVisibility(View.GONE);
    }

    /**
     * Returns false and posts nothing when the list is null or empty. Otherwise it hides at once
     * and refreshes after 300 ms, which matches hideAnim's duration. The split line is shown once
     * showCount reaches 1.
     */
    final boolean showAds() {
        boolean update = this.ads != null && !this.ads.isEmpty();
        if (update) {
            handler.post(new HideViewsRunnable(this));
            handler.postDelayed(new RefreshRunnable2(this), 300L);
            if (splitLine != null && showCount >= 1) {
                splitLine.setVisibility(View.VISIBLE);
            }
        }
        return update;
    }

    /**
     * Clears paused even when nothing is scheduled. It is ignored while a fetch is running or the
     * view is stopped. All four runnables are cancelled first, so at most one fetch is pending.
     * true fetches immediately; false uses delayedFetchRunnable after 1 s.
     */
    public synchronized void scheduleFetch(boolean ensureSchedule) {
        paused = false;
        if (!fetching && !stopped) {
            cancelCallbacks();
            if (ensureSchedule) {
                handler.post(fetchRunnable);
            } else {
                handler.postDelayed(delayedFetchRunnable, 1000L);
            }
        }
    }

    /**
     * Leaves fetching and stopped untouched, so a later scheduleFetch can resume.
     */
    public synchronized void onPause() {
        LogUtil.debug(LOG_TAG, "adViewOnPause");
        paused = true;
        cancelCallbacks();
    }

    /**
     * Sets stopped, so only onShownCount can restart fetching. It also releases the shared image
     * cache for the configured cache directory.
     */
    public synchronized void destroy() {
        LogUtil.debug(LOG_TAG, "destroy");
        paused = true;
        stopped = true;
        cancelCallbacks();
        ImageCache.getInstance(getContext(), getContext().getString(R.string.cache_dir)).release();
    }

    /**
     * The loader and its callback are created once per view. Without a connection, fetching is
     * reset so scheduleFetch is not blocked, and fetchRunnable is retried after FETCH_RETRY_DELAY;
     * cancelCallbacks also removes that retry.
     */
    public void fetchAd(Context context) {
        LogUtil.debug(LOG_TAG, "fetchAdvertise");
        fetching = true;
        if (adLoader == null) {
            adLoader = new NewsFlowAdFactory(context, "news");
            NativeFetchCallback2 listener = new NativeFetchCallback2(this);
            adLoader.setListener(listener);
        }
        if (NetStateUtils.isHttpConnected(getContext())) {
            adLoader.startFetch();
        } else {
            fetching = false;
            handler.postDelayed(fetchRunnable, FETCH_RETRY_DELAY);
        }
    }

    /**
     * Two ads match when both title and image URL are equal. A null ad, or any exception such as a
     * null title, counts as no match.
     */
    private boolean isSameAd(AdData l, AdData r) {
        if (l == null || r == null) {
            return false;
        }
        try {
            return l.getTitle().equals(r.getTitle()) && l.getImageUrl().equals(r.getImageUrl());
        } catch (Exception e) {
            return false;
        }
    }

    // Removes ads equal to the currently shown ones from the tail of the list, keeping at least MIN_AD_COUNT.
    void removeDuplicateAds(List<AdData> ads, List<AdData> adDataList) {
        // Acts only when both lists are non-empty and the new list holds more than MIN_AD_COUNT
        // ads. The shown ads are looked up by index in adDataList, and an out-of-range index
        // yields null, which matches nothing.
        if (ads != null && ads.size() > 0 && adDataList != null && adDataList.size() > 0 && ads.size() > MIN_AD_COUNT) {
            int removeCount = 0;
            try {
                AdData l = (leftIndex >= 0 && leftIndex < adDataList.size() ? adDataList.get(leftIndex) : null);
                AdData r = (rightIndex >= 0 && rightIndex < adDataList.size() ? adDataList.get(rightIndex) : null);
                boolean[] removable = new boolean[ads.size()];
                for (int i = 0; i < ads.size(); i++) {
                    AdData n = ads.get(i);
                    if (isSameAd(n, l) || isSameAd(n, r)) {
                        removable[i] = true;
                        removeCount++;
                    } else {
                        removable[i] = false;
                    }
                }
                // Example: 5 new ads with 4 matches caps removal at 3, leaving 2.
                removeCount = removeCount < ads.size() - MIN_AD_COUNT ? removeCount : ads.size() - MIN_AD_COUNT;
                // At most removeCount matches are removed. Walking from the end keeps lower indices
                // valid after each remove.
                for (int i = ads.size() - 1, removed = 0; i >= 0 && removed < removeCount; i--) {
                    if (removable[i]) {
                        ads.remove(i);
                        removed++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas c) {
        // Exceptions thrown while drawing children are printed instead of propagating.
        try {
            super.dispatchDraw(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLayouts() {
        leftLayout.startAnimation(hideAnim);
        rightLayout.startAnimation(hideAnim);
    }

    private void showLayouts() {
        leftLayout.startAnimation(showAnim);
        rightLayout.startAnimation(showAnim);
    }

    /**
     * Only the four field runnables are removed; the HideViewsRunnable and RefreshRunnable2
     * instances that showAds posts stay queued.
     */
    private void cancelCallbacks() {
        handler.removeCallbacks(exposeRunnable);
        handler.removeCallbacks(fetchRunnable);
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(delayedFetchRunnable);
    }

    /**
     * Redraws until the index differs from exparam when size > 1. With size 1 the result is always
     * 0, and with size 0 it is 0 without drawing.
     */
    private int randomIndex(int size, int exparam) {
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        int index = 0;
        if (size > 0) {
            index = random.nextInt(size);
            if (size > 1) {
                while (index == exparam) {
                    index = random.nextInt(size);
                }
            } else if (index == exparam) {
                index = 0;
            }
        }
        return index;
    }

    /**
     * With exactly two ads the slots are fixed to 0 and 1. With more, right differs from left.
     * With one ad both slots get index 0 and show the same ad.
     */
    final void updateAdView() {
        if (ads != null) {
            LogUtil.debug(LOG_TAG, "updateAdView");
            if (ads.size() == MIN_AD_COUNT) {
                leftIndex = 0;
                rightIndex = 1;
            } else {
                leftIndex = randomIndex(ads.size(), -1);
                rightIndex = randomIndex(ads.size(), leftIndex);
            }
            leftAd = ads.get(leftIndex);
            bindLeftAd(leftAd);
            rightAd = ads.get(rightIndex);
            bindRightAd(rightAd);
        }
    }

    /**
     * A null ad hides the slot. The placeholder is set before the cache load. The mark becomes
     * visible when load returns true and reads "广告" alone, or prefixed with the ad's mark.
     * Exceptions and Errors are logged so a bad ad cannot crash layout. Each bind replaces the
     * click listener.
     */
    private void bindLeftAd(final AdData nativeResponse) {
        if (nativeResponse == null) {
            leftLayout.setVisibility(View.GONE);
            return;
        }
        leftLayout.setVisibility(View.VISIBLE);
        try {
            Context context = getContext();
            leftTitle.setText(nativeResponse.getTitle());
            leftImage.setImageResource(R.drawable.ic_information_flow);
            if (ImageCache
                    .getInstance(context, context.getString(R.string.cache_dir))
                    .load(nativeResponse.getImageUrl(), leftImage,
                            R.drawable.ic_information_flow, false,
                            new AdMarkVisibleCallback(this))) {
                leftMark.setVisibility(View.VISIBLE);
            }
            String mark = nativeResponse.getMark();
            leftMark.setText(mark == null ? "广告" : mark + " 广告");
            LogUtil.error(LOG_TAG, "left nativeResponse.onShow(this)");
            if (nativeResponse.getSource() != null
                    && nativeResponse.getSource().equals("ifly")) {
                Statistics.onEvent(getContext(), "讯飞信息流1展示");
            }
            leftLayout.setOnClickListener(new LeftAdClickListener(this,
                    nativeResponse));
        } catch (Exception e) {
            LogUtil.error(LOG_TAG, "" + e.getLocalizedMessage());
        } catch (Error e) {
            LogUtil.error(LOG_TAG, "" + e.getLocalizedMessage());
        }
    }

    /**
     * Mirrors bindLeftAd, but passes ShowCallback to the image load, uses AdStatClickListener for
     * clicks and logs the slot-2 statistics event.
     */
    private void bindRightAd(final AdData nativeResponse) {
        if (nativeResponse == null) {
            rightLayout.setVisibility(View.GONE);
        } else {
            rightLayout.setVisibility(View.VISIBLE);
            try {
                Context context = getContext();
                rightTitle.setText(nativeResponse.getTitle());
                rightImage.setImageResource(R.drawable.ic_information_flow);
                if (ImageCache
                        .getInstance(context,
                                context.getString(R.string.cache_dir))
                        .load(nativeResponse.getImageUrl(), rightImage,
                                R.drawable.ic_information_flow, false,
                                new ShowCallback(this))) {
                    rightMark.setVisibility(View.VISIBLE);
                }
                String mark = nativeResponse.getMark();
                rightMark.setText(mark == null ? "广告" : mark + " 广告");
                LogUtil.error(LOG_TAG, "right nativeResponse.onShow(this)");
                if (nativeResponse.getSource() != null
                        && nativeResponse.getSource().equals("ifly")) {
                    Statistics.onEvent(getContext(), "讯飞信息流2展示");
                }
                rightLayout.setOnClickListener(new AdStatClickListener(this,
                        nativeResponse));
            } catch (Exception e) {
                LogUtil.error(LOG_TAG, "" + e.getLocalizedMessage());
            } catch (Error e) {
                LogUtil.error(LOG_TAG, "" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Reports only slots that have an ad, passing slot number 1 or 2 with that slot's image view.
     */
    final void reportExposure() {
        LogUtil.debug(LOG_TAG, "doAdExposuredAction");
        if (leftAd != null) {
            leftAd.reportExposure(leftImage, 1);
        }
        if (rightAd != null) {
            rightAd.reportExposure(rightImage, 2);
        }
    }

    /**
     * Raw screen coordinates of the last down and up touches, written by dispatchTouchEvent and
     * read by click listeners for reportClick.
     */
    float downX, downY, upX, upY;
    private Toast toast;

    /**
     * Shows nothing when context or data is null or the title is empty. Continue/cancel handling
     * is passed to SecondWeatherDialogClickListener along with the ad, view and type.
     */
    final void showDataWarning(Context context, View butoom, AdData data,
                                String title, int type) {
        if (context == null || data == null || TextUtils.isEmpty(title)) {
            return;
        }
        WeatherDialog normalDialog = WeatherDialog.getNormalDialog(context,
                "提示信息", title, "继续", "取消",
                new SecondWeatherDialogClickListener(this, data, butoom, type));
        normalDialog.setContentGravity(Gravity.CENTER);
        normalDialog.show();
    }

    /**
     * Reuses one Toast, so repeated calls update its text instead of creating new toasts.
     */
    void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
        }
        toast.setText(text);
        toast.show();
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        // Coordinates are stored before the event reaches the children, so the up position is
        // already set when a child's click listener fires.
        switch (ev.getAction()) {
            case android.view.MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;
            case android.view.MotionEvent.ACTION_UP:
                upX = ev.getRawX();
                upY = ev.getRawY();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Starts fetching only on the first call with a count of at least 4 while stopped. Example: 3
     * does nothing; 4 clears stopped and fetches immediately. Later calls do nothing until destroy
     * sets stopped again.
     */
    public synchronized void onShownCount(int shownCount) {
        if (shownCount >= 4 && stopped) {
            stopped = false;
            scheduleFetch(true);
        }
    }

    public boolean isStopped() {
        return stopped;
    }

}
