/*
 * Shows a single native ad (image, title and mark label) inside a RelativeLayout, picked at random
 * from a list of fetched ads. Fetching goes through a lazily created NewsFlowAdFactory whose
 * results come back through NativeFetchCallback1. Every delayed step (retry, resume fetch, hide
 * then refresh) is posted on one shared Handler. onResume, onPause and destroy schedule or cancel
 * that work and use the paused, isFetching and firstFetch flags to decide what to do. Touch
 * coordinates, the toast and the confirm dialog are kept here for the helper listener and runnable
 * classes built with this view.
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

/**
 * 信息流广告浮层view
 * 
 */
public class NewsFlowAdDetailView extends RelativeLayout {
	/**
	 * 用于请求native广告的抓取器
	 */
	private NewsFlowAdFactory adFetcher;
	/**
	 * 调用FetchNativeAdTask最小次数
	 */
	private final static int minFetchCount = 2;
	private static final String logTag = "NewsFlowAdDetailView";
	/**
	 * 当前是否正在抓取广告
	 */
	boolean isFetching;
	/**
	 * 无网络时重试抓取广告的延迟时间
	 */
	private static final long retryInterval = 11 * 1000;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the view.
	 * cancelPendingTasks removes callbacks from this one instance.
	 */
	Handler handler = new Handler();
	/**
	 * 广告展示位置
	 */
	String adPosition = "position_news_detail";


	/**
	 * 最近一次抓取广告的时间
	 */
	long lastFetchTime;
	/**
	 * 抓取广告调用次数
	 */
	int fetchCount;
	/**
	 * 首次拉取标志; 滑动比例达到0.6后触发拉取
	 * 
	 */
	private boolean firstFetch = false;

	/**
	 * 抓取到的广告缓存列表
	 */
	List<AdData> adList;

	/**
	 * These runnables are created once and reused, so handler.removeCallbacks can find them by
	 * identity. They are built during field initialization, before initView runs.
	 */
	Runnable fetchRunnable = new ExposureCheckRunnable2(NewsFlowAdDetailView.this);
	Runnable pauseRunnable = new CarouselRunnable(this);
	/**
	 * 抓取广告失败后; 延迟重试
	 */
	Runnable retryFetchRunnable = new FetchAdRunnable(this);
	/**
	 * 恢复时重新拉取广告
	 */
	Runnable resumeRunnable = new FetchNextAdRunnable(this);

	private View adLayout;
	private ImageView adImage;
	private TextView titleView;
	TextView markView;

	/**
	 * 是否暂停了图片轮播任务
	 */
	boolean paused;

	private Random random;
	/**
	 * 显示隐藏动画
	 */
	private Animation showAnimation, hideAnimation;
	/**
	 * 当前展示广告index
	 */
	private int currentIndex;
	/**
	 * 当前展示的广告
	 */
	private AdData currentAd;

	public NewsFlowAdDetailView(Context context) {
		super(context);
		initView(context);
	}

	public NewsFlowAdDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setAdPosition(String statisticAdPosition) {
		this.adPosition = statisticAdPosition;
	}

	/**
	 * 是否请求广告次数大于分批请求
	 */
	final boolean hasEnoughFetches() {
		// True once fetchCount reaches 2. Nothing shown here increments it; initView only resets
		// it to 0.
		return fetchCount >= minFetchCount;
	}

	/**
	 * 获取下次拉取广告时间
	 */
	final long getNextFetchTime() {
		// 大于某个时长未请求网络拉取广告; 5s后抓取
		boolean isWifi = NetStateUtils.isWifiConnected(getContext());
		long currentTime = System.currentTimeMillis();
		// lastFetchTime starts at 0, so before any fetch is recorded the interval is huge and the
		// 5 s branch is taken.
		long timeInterval = currentTime - lastFetchTime;
		long thresholdTime = isWifi ? (10 * 1000) : (25 * 1000);
		// Example on wifi: a fetch 12 s ago is over the 10 s threshold, so the method returns
		// 5000.
		if (timeInterval > thresholdTime) {
			return 5 * 1000;
		}
		// 小于阈值时 用于下次抓取广告继续等待时间
		long nextTime = (isWifi ? (15 * 1000) : (30 * 1000)) - timeInterval;
		return nextTime;
	}

	/**
	 * 初始化view,设置对应ele的参数
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		LayoutInflater inflate = LayoutInflater.from(context);
		inflate.inflate(R.layout.ad_detail_view, this);
		// The image spans the screen width minus 30 dp at a 640:270 ratio. Example: a 1080 px
		// screen at density 3 gives 1080 - 90 = 990 wide and 990 * 270 / 640 = 417 high after
		// truncation.
		int defaultWidth = SystemUtils.getScreenWidth(context)
				- DensityUtils.dp2px(context, 30f);
		int defaultHeight = (int) (defaultWidth * 270 / 640f);

		adLayout = findViewById(R.id.rv_ad_layout);
		adImage = (ImageView) findViewById(R.id.iv_ad_view_image);
		titleView = (TextView) findViewById(R.id.tv_ad_view_title);
		markView = (TextView) findViewById(R.id.tv_ad_view_mark);

		// The cast to RelativeLayout.LayoutParams throws unless the inflated image's parent is a
		// RelativeLayout.
		LayoutParams layoutParams = (LayoutParams) adImage.getLayoutParams();

		if (layoutParams == null) {
			layoutParams = new LayoutParams(defaultWidth, defaultHeight);
			adImage.setLayoutParams(layoutParams);
		} else {
			layoutParams.width = defaultWidth;
			layoutParams.height = defaultHeight;
		}

		// Scales only the Y axis, around the default top-left pivot. Show grows the layout
		// downward from zero height in 500 ms and hide collapses it in 300 ms; fillAfter keeps the
		// final frame.
		showAnimation = new ScaleAnimation(1f, 1f, 0f, 1f);
		showAnimation.setDuration(500);
		showAnimation.setFillAfter(true);

		hideAnimation = new ScaleAnimation(1f, 1f, 1f, 0f);
		hideAnimation.setDuration(300);
		hideAnimation.setFillAfter(true);

		random = new Random();
		random.setSeed(System.currentTimeMillis());
		paused = false;
		fetchCount = 0;
		firstFetch = false;

		setVisibility(GONE);
	}


	/**
	 * 若队列内有列表，则隐藏广告，延迟后展示图片
	 */
	final boolean showAdIfAvailable() {
		boolean ret = false;
		if (adList != null && !adList.isEmpty()) {
			ret = true;
			// The hide runs at once and the refresh is posted 300 ms later, matching the hide
			// animation's length so the new ad appears after the collapse finishes.
			handler.post(new HideAdRunnable(this));
			// 延迟展示
			handler.postDelayed(new RefreshRunnable(this), 300);
		}
		return ret;
	}

	/**
	 * 恢复时调用，重新拉取广告
	 * 
	 * @param shortTime
	 *            是否短延迟
	 */
	public synchronized void onResume(boolean shortTime) {
		LogUtil.d(logTag, "adViewOnResume");

		// paused is cleared before the early returns, so even a skipped resume unpauses the view.
		paused = false;
		if (isFetching) {
			return;
		}
		if (firstFetch) {
			return;
		}
		// Clearing earlier posts first ensures only one of the two fetch runnables is pending
		// after repeated resumes.
		cancelPendingTasks();
		if (shortTime) {
			// 延迟抓取广告
			handler.postDelayed(retryFetchRunnable, 100);
		} else {
			handler.postDelayed(resumeRunnable, 1000);
		}
	}

	/**
	 * 暂停时调用，取消待执行任务
	 */
	public synchronized void onPause() {
		LogUtil.d(logTag, "adViewOnPause");
		paused = true;
		cancelPendingTasks();
	}

	public synchronized void destroy() {
		LogUtil.d(logTag, "destroy");
		paused = true;
		firstFetch = false;
		cancelPendingTasks();
		// Releases the shared ImageCache instance for the configured cache directory.
		ImageCache.getInstance(getContext(),
				getContext().getString(R.string.cache_dir)).release();
	}

	/**
	 * 抓取广告接口
	 *  无网络时延迟重试
	 */
	public void fetchAdvertise(Context context) {
		LogUtil.d(logTag, "fetchAdvertise");
		// The listener is attached only when the factory is first created, so later calls reuse
		// the same fetcher and callback.
		isFetching = true;
		if (adFetcher == null) {
			adFetcher = new NewsFlowAdFactory(context, adPosition);
			adFetcher.setListener(new NativeFetchCallback1(this));
		}
		if (NetStateUtils.isHttpConnected(getContext())) {
			adFetcher.startFetch();
		} else {
			// isFetching is cleared here so a later onResume is not blocked while the retry waits
			// 11 s.
			isFetching = false;
			handler.postDelayed(retryFetchRunnable, retryInterval);
		}
	}

	/**
	 * 判定广告是否同一条
	 */
	private boolean isSameAd(AdData src, AdData dst) {
		boolean ret = false;
		// A null title or image URL throws inside the comparison; the catch turns that into "not
		// the same".
		try {
			if (src != null && dst != null
					&& src.getTitle().equals(dst.getTitle())
					&& src.getImageUrl().equals(dst.getImageUrl())) {
				ret = true;
			}
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * 排除重复广告
	 * 
	 * @param src
	 * @param dst
	 */
	void removeDuplicateAds(List<AdData> src, List<AdData> dst) {
		// Runs only when src has at least 3 ads and dst is non-empty; otherwise src is left
		// untouched.
		if (src != null && src.size() > 0 && dst != null && dst.size() > 0 && src.size() > 2) {
			try {
				// 判断是否和上次数据重合; 若有; 则不放入下次数据
				int repeatCount = 0;
				// This local shadows the currentAd field. It takes the ad at currentIndex in dst,
				// or null when the index is out of range, and a null never matches.
				AdData currentAd = (currentIndex < 0 || (currentIndex >= dst.size())) ? null
						: dst.get(currentIndex);
				// 标记与当前广告重复的项
				boolean[] isRepeatArray = new boolean[src.size()];
				for (int i = 0; i < src.size(); i++) {
					AdData ad = src.get(i);
					if (isSameAd(ad, currentAd)) {
						isRepeatArray[i] = true;
						repeatCount++;
					} else {
						isRepeatArray[i] = false;
					}
				}

				// 从末尾删除重复广告，至少保留两条
				int randomDeleteCount = (src.size() - 2) <= repeatCount ? src
						.size() - 2 : repeatCount;
				// Walks from the end, so removing an index never shifts the slots still to be
				// checked. At most randomDeleteCount repeats are removed.
				for (int i = src.size() - 1, removed = 0; i >= 0 && removed < randomDeleteCount; i--) {
					// Example: 5 ads with 4 matching the current one gives min(4, 5 - 2) = 3
					// removals, taken from the end, so 2 ads always remain.
					if (isRepeatArray[i]) {
						src.remove(i);
						removed++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			// Any exception raised while drawing children is printed and swallowed instead of
			// propagating.
			super.dispatchDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideAdLayout() {
		adLayout.startAnimation(hideAnimation);
	}

	private void showAdLayout() {
		adLayout.startAnimation(showAnimation);
	}

	/**
	 * 操作handler的方法
	 */
	private void cancelPendingTasks() {
		// Only the four shared runnables are removed. Hide and refresh runnables are new instances
		// per post and still run.
		handler.removeCallbacks(pauseRunnable);
		handler.removeCallbacks(retryFetchRunnable);
		handler.removeCallbacks(fetchRunnable);
		handler.removeCallbacks(resumeRunnable);
	}

	/**
	 * 随机抽取下标，且不能和上次的下标相同
	 * 
	 * @param size
	 *            列表数目
	 * @param currentIndex
	 *            当前下标
	 */
	private int randomIndex(int size, int currentIndex) {
		int position = 0;
		if (random == null) {
			random = new Random(System.currentTimeMillis());
		}
		// For size 0 the method returns 0. For size 1 it always returns 0, even when that equals
		// currentIndex.
		if (size > 0) {
			position = random.nextInt(size);
			// 当只有一条时
			if (size <= 1) {
				position = (position == currentIndex) ? 0 : position;
			} else {
				// Redraws until the pick differs from currentIndex. An index outside 0..size-1
				// never matches, so the loop body does not run.
				while (position == currentIndex) {
					position = random.nextInt(size);
				}
			}
		}
		return position;
	}

	final void updateAdView() {
		if (adList != null) {
			LogUtil.d(logTag, "updateAdView");
			// 刷新图片
			currentIndex = randomIndex(adList.size(), -1);
			currentAd = adList.get(currentIndex);
			bindAd(currentAd);
		}
	}

	/**
	 * 展示原生广告
	 */
	@SuppressWarnings("deprecation")
	private void bindAd(final AdData data) {
		if (data == null) {
			adLayout.setVisibility(View.GONE);
		} else {
			adLayout.setVisibility(View.VISIBLE);
			try {
				Context context = getContext();
				titleView.setText(data.getTitle());
				// The default image is shown first and stays as the placeholder while loadImage
				// fetches the real one.
				adImage.setImageResource(R.drawable.baidu_ad_default_image);
				boolean flag = ImageCache.getInstance(context, context.getString(R.string.cache_dir)).loadImage(
						data.getImageUrl(),
						adImage, R.drawable.baidu_ad_default_image, false,
						new ShowCallback2(this));

				// 显示出来才上报
				if (flag) {
					// The mark label and the per-source statistics event depend only on loadImage
					// returning true.
					markView.setVisibility(View.VISIBLE);
					if(data.getSource() != null && data.getSource().equals("ifly")){
                    	Statistics.onEvent(getContext(), "资讯_讯飞大图展示");
                    }
					if (data.getSource() != null && data.getSource().equals("baidu")){
						Statistics.onEvent(getContext(), "资讯_百度大图展示");
					}
				}

				String markLabel = data.getMark();
				// A null mark shows just "广告"; a mark such as "X" shows "X 广告".
				markView.setText(markLabel == null ? "广告" : markLabel + " 广告");
				LogUtil.e(logTag,"left nativeResponse.onShow(this)");

				// Each bind replaces the click listener so clicks act on the ad currently shown.
				adLayout.setOnClickListener(new AdClickListener(this, data));
			} catch (Exception e) {
				LogUtil.e(logTag, (e.getLocalizedMessage() + ""));
			} catch (Error e) {
				LogUtil.e(logTag, (e.getLocalizedMessage() + ""));
			}
		}
	}

	/**
	 * 上报当前广告曝光
	 */
	final void onAdExposed() {
		LogUtil.d(logTag, "doAdExposuredAction");
		if (currentAd != null) {
			// Reports on the ad last chosen by updateAdView; nothing is reported before the first
			// bind.
			currentAd.reportExposure(adImage, 1);
		}
	}

	/**
	 * 弹出确认对话框
	 */
	final void showConfirmDialog(Context context, View adView, AdData data,
			String msg, int type) {
		// No dialog is shown when the context or ad is missing or the message is empty.
		if (context == null || data == null || TextUtils.isEmpty(msg)) {
			return;
		}
		String title = "提示信息";
		String tureBtnText = "继续";
		String falseBtnText = "取消";
		WeatherDialog dialog = WeatherDialog.getNormalDialog(context, title,
                msg, tureBtnText, falseBtnText, new WeatherDialogClickListener(
                		NewsFlowAdDetailView.this, data, adView, type));
		dialog.setContentGravity(Gravity.CENTER);
		dialog.show();
	}

	private Toast toast;

	void showToast(String message) {
		// One Toast is reused, so a new message replaces the current text instead of queuing
		// another toast.
		if (toast == null) {
			toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
		}
		toast.setText(message);
		toast.show();
	}

	float downX;
	float downY;
	float upX;
	float upY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw coordinates are screen-relative, not view-relative. They are stored in
			// package-visible fields for other classes to read.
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

		// Recording coordinates never consumes the event; normal dispatch always continues.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 滑动百分比 处理
	 */
	public synchronized void onScrollPercent(float percent) {
		LogUtil.e(logTag, "notifyScrollPercent " + percent
				+ " mFirstFetchAd = " + firstFetch);
		// Triggers the short-delay resume at most once, because firstFetch is cleared before
		// onResume runs and onResume returns early while it is true.
		if (percent >= 0.6f && firstFetch) {
			firstFetch = false;
			LogUtil.e(logTag, "notifyScrollPercent adViewOnResume");
			onResume(true);
		}
	}

	public boolean isFirstFetch() {
		return firstFetch;
	}

}
