/*
 * A news-feed ad view that fetches a list of ads and shows one at random, using a hide, swap and
 * show animation sequence. The steps are posted on one Handler. A fetch result reaches
 * NativeAdLoadListener, which posts the carousel runnable. The carousel posts the hide, update and
 * show steps and then an exposure check. A passed check reports the exposure and schedules the
 * next fetch. Nothing starts until onScrollPercent first reports at least 0.60. Pause and destroy
 * remove pending steps.
 */
package com.zalrevio.advertise.news;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevio.R;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.view.WeatherDialog;
import com.image.cache.ImageCache;

import java.util.List;
import java.util.Random;

/**
 * 信息流左侧广告
 */
public class NewsFlowAdView2 extends RelativeLayout {

	private static final String TAG = "NewsFlowAdExView";
	private View adContainer;
	private ImageView adImage;
	private TextView titleView;
	private TextView detailView;
	/**
	 * Package-visible so AdImageShownCallback and HideAdRunnable2 can toggle it.
	 */
	TextView markView;

	//请求失败或无网络时11s后重新请求
	private static final long RETRY_DELAY = 11 * 1000;

	private Toast toast;
	/**
	 * Passed to NewsFlowAdFactory only when the requester is first created in fetchAd. Changing it
	 * after that does not affect the existing requester.
	 */
	String adPosition = "news_today";

	Handler handler = new Handler();
	private Animation showAnimation;
	private Animation hideAnimation;
	private Random random;

	private NewsFlowAdFactory nativeRequester;

	////////////////////Data///////////////////////////////////////////////////
	private int currentIndex;

	private AdData currentAd;

	List<AdData> adList;

	/**
	 * 获得广告的次数
	 */
	int fetchCount;

	/**
	 * 获得广告次数的阈值
	 */
	private static final int FETCH_THRESHOLD = 2;

	/**
	 * 首次请求广告前为 true，滚动到位后置为 false
	 */
	private boolean firstShowPending = true;

	final boolean hasFetchedEnough() {
		return fetchCount >= FETCH_THRESHOLD;
	}

	public NewsFlowAdView2(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	public void setAdPosition(String adPosition) {
		this.adPosition = adPosition;
	}

	public NewsFlowAdView2(Context context) {
		super(context);

		initView(context);
	}

	/**
	 * Computes the delay before the next fetch from the time since lastFetchTime, which
	 * CarouselRunnable3 sets when an ad is shown. On Wi-Fi the window is 10 s and the period 15 s;
	 * otherwise they are 25 s and 30 s. Past the window the delay is a flat 5 s; within it, the
	 * delay is the period minus the elapsed time. Example on Wi-Fi with 4 s elapsed: 15000 - 4000
	 * = 11000 ms. With 12 s elapsed, the delay is 5000 ms.
	 */
	final long getNextFetchTime() {
		final boolean netStateLowQuality = NetStateUtils.isWifiConnected(getContext());
		final long now = System.currentTimeMillis();

		long nextTime;
		if (now - lastFetchTime > (netStateLowQuality ? 10000 : 25000)) {
			nextTime = 5000;
		} else {
			int delay = netStateLowQuality ? 15000 : 30000;
			nextTime = delay - (now - lastFetchTime);
		}
		return nextTime;
	}

	/**
	 * Sizes the ad image at 93 dp wide with a 3:2 ratio; for example, 279 px wide gives 186 px
	 * high. The view starts GONE with firstShowPending set, so nothing runs before the first
	 * scroll trigger.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.ad_ex_view, this);

		int adWidth = DensityUtils.dip2px(context, 93);
		int adHeight = (int) (adWidth / 3.0f * 2);

		adContainer = findViewById(R.id.ad_view_layout);
		adImage = (ImageView) findViewById(R.id.ad_left_view_image);
		titleView = (TextView) findViewById(R.id.ad_left_view_title);
		markView = (TextView) findViewById(R.id.ad_left_view_mark);
		detailView = (TextView) findViewById(R.id.ad_left_view_detail);
		LayoutParams lp = (LayoutParams) adImage.getLayoutParams();
		//修改左边广告的基本尺寸
		if (lp == null) {
			lp = new LayoutParams(adWidth, adHeight);
			adImage.setLayoutParams(lp);
		} else {
			lp.width = adWidth;
			lp.height = adHeight;
		}
		// Only the Y axis scales, 0 to 1 over 500 ms here, and 1 to 0 over 300 ms for hiding.
		// fillAfter keeps each end state on the container.
		showAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
		showAnimation.setDuration(500);
		showAnimation.setFillAfter(true);

		hideAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f);
		hideAnimation.setDuration(300);
		hideAnimation.setFillAfter(true);

		random = new Random();
		random.setSeed(System.currentTimeMillis());

		paused = false;
		fetchCount = 0;
		firstShowPending = true;

		setVisibility(View.GONE);
	}

	/* **************************** 播放广告相关方法 ****************************** */

	/**
	 * 是否处于暂停状态
	 */
	boolean paused;

	/**
	 * 广告资源是否为同一广告资源（标题和图片均相同）
	 */
	private boolean isSameAd(AdData adDataLeft, AdData adDataRight) {
		if (adDataLeft == null || adDataRight == null) {
			return false;
		}
		// A null title or image URL on the left ad throws, which is caught and treated as
		// different. A null on the right side just makes equals false.
		try {
			if (adDataLeft.getTitle().equals(adDataRight.getTitle())
					&& adDataLeft.getImageUrl().equals(adDataRight.getImageUrl())) {
				return true;
			}
		} catch (Exception e) {//空点异常
		}

		return false;
	}

	/**
	 * 除去与现在播放的内容一样的广告
	 * @param newList 新获取的广告列表
	 * @param oldList 当前的广告列表
	 */
	void removeDuplicateAds(List<AdData> newList, List<AdData> oldList) {

		// At least three new ads are needed before anything is pruned.
		if (newList == null || newList.size() <= 0 || oldList == null || oldList.size() <= 0 || newList.size() <= 2) {
			return;
		}

		try {
			int sameCount = 0, sameCount2 = 0;
			AdData currentLeftShouldShowAdData = null;
			if (currentIndex < oldList.size() && currentIndex >= 0) {
				currentLeftShouldShowAdData = oldList.get(currentIndex);
			}
			boolean[] sameWithCurrentAd = new boolean[newList.size()];
			for (int i = 0; i < newList.size(); i++) {
				if (isSameAd(newList.get(i), currentLeftShouldShowAdData)) {
					sameWithCurrentAd[i] = true;
					sameCount++;
				} else {
					sameWithCurrentAd[i] = false;
				}
			}

			//广告不足以切换
			if ((newList.size() - 2) <= sameCount) {
				sameCount2 = newList.size() - 2;
			} else {
				sameCount2 = sameCount;
			}
			// Walks from the end of the list, so removing an item does not shift the indexes still
			// to visit. At most sameCount2 matching items are removed.
			for (int i = newList.size() - 1, removed = 0; i >= 0 && removed < sameCount2; i--) {
				if (sameWithCurrentAd[i]) {
					newList.remove(i);
					removed++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* **************************** 设置广告相关方法 ****************************** */

	public synchronized void onAdResume(boolean retry) {
		LogUtil.d(TAG, "adViewOnResume");
		paused = false;

		// A fetch in flight will restart the carousel through its listener, since paused is now
		// false. Before the first scroll trigger, nothing starts.
		if (fetching || firstShowPending) {
			return;
		}
		cancelCallbacks();

		//retry 时立即请求广告，否则 1s 后请求
		if (retry) {
			handler.postDelayed(retryFetchRunnable, 100);
		} else {
			handler.postDelayed(fetchRunnable, 1000);
		}
	}

	public synchronized void onAdPause() {
		LogUtil.d(TAG, "adViewOnPause");
		paused = true;

		cancelCallbacks();
	}

	/**
	 * Re-arms firstShowPending, so after destroy nothing resumes until onScrollPercent fires
	 * again.
	 */
	public synchronized void onAdDestroy() {
		LogUtil.d(TAG, "destroy");
		paused = true;

		firstShowPending = true;
		cancelCallbacks();

		ImageCache.getInstance(getContext(), getContext().getString(R.string.cache_dir)).release();
	}

	/* **************************** 广告播放钩子 ****************************** */

	public void fetchAd(Context context) {
		LogUtil.d(TAG, "fetchAdvertise");

		fetching = true;

		if (nativeRequester == null) {
			nativeRequester = new NewsFlowAdFactory(context, adPosition);
			nativeRequester.setListener(new NativeAdLoadListener(this));
		}
		if (NetStateUtils.isHttpConnected(getContext())) {
			nativeRequester.startFetch();
		} else {
			fetching = false;
			handler.postDelayed(retryFetchRunnable, RETRY_DELAY);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			super.dispatchDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void hideAd() {
		adContainer.startAnimation(hideAnimation);
	}

	void updateAdView() {
		if (adList != null) {
			LogUtil.d(TAG, "updateAdView");
			// The -1 exclusion never matches, so any ad, including the one just shown, may be
			// picked. showAds checks that the list is non-empty before posting this step.
			currentIndex = randomIndex(adList.size(), -1);
			currentAd = adList.get(currentIndex);

			bindAdView(currentAd);
		}
	}

	private void bindAdView(AdData ad) {
		
		if (ad == null) {
			adContainer.setVisibility(View.GONE);
			return;
		}else{
			adContainer.setVisibility(View.VISIBLE);
		}
		try {
			final Context context = getContext();

			titleView.setText(ad.getTitle());

			detailView.setText(ad.getDesc());

			adImage.setImageResource(R.drawable.baidu_ad_default_image);

			boolean isCache = ImageCache.getInstance(context, context.getString(R.string.cache_dir)).load
					(ad.getImageUrl(), adImage, R.drawable.baidu_ad_default_image, false, new AdImageShownCallback
							(NewsFlowAdView2.this));
			if(isCache){
				markView.setVisibility(View.VISIBLE);
			}

			String adMark = ad.getMark();
			markView.setText((adMark == null ? "广告" : adMark + " 广告"));
			
			LogUtil.i(TAG, "left nativeResponse.onShow(this)");

			adContainer.setOnClickListener(new AdClickListener2(this, ad));
		} catch (Exception localException) {
			LogUtil.i(TAG, "" + localException.getLocalizedMessage());
		} catch (Error e) {
			LogUtil.i(TAG, "" + e.getLocalizedMessage());
		}
	}

	final void showAd() {
		adContainer.startAnimation(showAnimation);
	}

	private void cancelCallbacks() {
		handler.removeCallbacks(carouselRunnable);
		handler.removeCallbacks(retryFetchRunnable);
		handler.removeCallbacks(exposureCheckRunnable);
		handler.removeCallbacks(fetchRunnable);
	}

	/**
	 * Returns an index in [0, size) and redraws until it differs from remove when size is above
	 * one. For example, size 3 with remove 1 redraws a 1 until it gets 0 or 2. For size one, and
	 * for zero or less, it returns 0.
	 */
	private int randomIndex(int size, int remove) {
		int rev = 0;
		if (random == null) {
			random = new Random(System.currentTimeMillis());
		}
		if (size > 0) {
			rev = random.nextInt(size);
			if (size <= 1) {//只有一个时，与 remove 相同则返回 0
				if (rev != remove) {
					return rev;
				} else {
					return 0;
				}
			} else {
				while (rev == remove) {
					rev = random.nextInt(size);
				}
			}
		}
		return rev;
	}

	/**
	 * 切换展示广告，没有广告时返回 false
	 */
	boolean showAds() {
		// Posts the swap as three timed steps: hide now, bind a new ad at 300 ms as the hide
		// animation ends, and show at 500 ms.
		if (adList != null && !adList.isEmpty()) {
			handler.post(new HideAdRunnable2(this));

			handler.postDelayed(new UpdateAdRunnable(this), 300);
	
			handler.postDelayed(new ShowAdRunnable(this), 500);

			return true;
		}
		return false;
	}

	/* **************************** 广告请求相关方法 ****************************** */

	/**
	 * 上次展示广告的时间
	 */
	long lastFetchTime;

	/**
	 * 是否正在请求广告
	 */
	boolean fetching;

	/* ****************************** 动作逻辑与钩子 ***************************************/

	/**
	 * 1s后检测广告曝光
	 */
	Runnable exposureCheckRunnable = new ExposureCheckRunnable3(this);

	/**
	 * 广告轮播
	 */
	Runnable carouselRunnable = new CarouselRunnable3(this);

	/**
	 * 广告请求失败后再次请求
	 */
	Runnable retryFetchRunnable = new FetchRunnable(this);

	/**
	 * 广告定期请求
	 */
	Runnable fetchRunnable = new FetchNextRunnable(this);

	/* **************************** 事件监听 ****************************** */

	void reportExposure() {
		LogUtil.d(TAG, "doAdExposuredAction");
		if (currentAd != null) {
			currentAd.reportExposure(adImage, 1);
		}
	}

	//////////////////////////////////////////////HelperMothd/////////////////////////////////////
	final void showDownloadConfirm(final Context context, View v, AdData ad, String str, int location) {

		if (context == null || ad == null || TextUtils.isEmpty(str)) {
			return;
		}
		WeatherDialog dialog = WeatherDialog.getNormalDialog(context, "提示信息", str, "继续", "取消", new DownloadDialogListener
				(this, ad, v, location));
		dialog.setContentGravity(Gravity.CENTER);
		dialog.show();
	}

	void showToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
		}
		toast.setText(msg);
		toast.show();
	}

	// down与up，声明为全局，供点击事件使用
	float downX, downY, upX, upY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Records the raw screen points of the last down and up before children get the event. The
		// click listeners, which run after the up, therefore read this gesture's points.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getRawX();
				downY = ev.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				upX = ev.getRawX();
				upY = ev.getRawY();
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Starts the cycle the first time percent reaches 0.60. It clears firstShowPending and resumes
	 * with retry, so the first fetch is posted after 100 ms. Later calls do nothing until
	 * onAdDestroy re-arms the flag.
	 */
	public synchronized void onScrollPercent(float percent) {
		LogUtil.i(TAG, "notifyScrollPercent " + percent + " mFirstFetchAd = " + firstShowPending);
		if (percent >= 0.60f) {
			if (firstShowPending) {
				firstShowPending = false;
				LogUtil.i(TAG, "notifyScrollPercent adViewOnResume");
				onAdResume(true);
			}
		}
	}

	public boolean isFirstShow() {
		return firstShowPending;
	}
}
