/*
 * Plays the video whose address comes from the "video_url" extra, in a VideoPlayerHolder attached
 * to the portrait container, and switches between portrait and landscape either from the device
 * angle or from setClickListener. The four flags link the two paths: a tap switches orientation at
 * once and sets mClick, and the sensor listener then waits until the device is actually turned to
 * match before clearing mClick and taking control again. Every player call checks for a null
 * holder, so if creating the holder fails the page stays up with no playback.
 */
package com.zalrevio.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.video.VideoPlayerHolder;

public class WeatherVideoActivity extends Activity {

	VideoPlayerHolder mWeatherVideoHolder;
	// 横竖屏切换
	private ViewGroup mWeatherVideoScreenParent;
	private OrientationEventListener mOrientationListener;

	private String mVideoUrl = null;

	// 是否是横屏反馈状态
	boolean mIsLand = false;
	// 是否点击
	boolean mClick = false;
	// 是否点击指定横屏
	boolean mClickLand = true;
	// 是否点击指定竖屏
	boolean mClickPort = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.weather_video);

		// The container must be found before initData attaches the holder to it.
		initIntent();
		initView();
		initData();
		startListener();

	}

	private void initIntent() {
		mVideoUrl = getIntent().getStringExtra("video_url");
	}

	private void initView() {
		mWeatherVideoScreenParent = (ViewGroup) findViewById(R.id.weather_video_layout_vertical);
	}

	private void initData() {
		// Error is caught as well as Exception. On failure mWeatherVideoHolder stays null and
		// startVideoView does nothing.
		try {
			mWeatherVideoHolder = new VideoPlayerHolder(this);
			mWeatherVideoHolder.attachToContainer(mWeatherVideoScreenParent);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		startVideoView(mVideoUrl);
	}
	
	/**
	 * 监听横竖屏切换
	 */
	private final void startListener() {
		mOrientationListener = new OrientationEventListener(this) {

			@Override
			public void onOrientationChanged(int rotation) {

				// Rotation is only acted on while the holder exists and isCompleted() returns
				// true.
				if (mWeatherVideoHolder == null || !mWeatherVideoHolder.isCompleted()) {
					return;
				}

				// 竖屏, 屏幕角度向上
				if ((rotation >= 20 && rotation <= 50) || (rotation >= 320 && rotation <= 350)) {
					if (mClick) {// 点击切换
						// After a tap chose landscape, mClickLand is false, so holding the device
						// upright keeps the landscape choice; a tap to portrait is released here
						// once the device is upright.
						if (mIsLand && !mClickLand) {// 横屏
						} else {// 竖屏
							mClickPort = true;
							mClick = false;
							mIsLand = false;
						}
					} else {// 非点击
						// 横屏---->竖屏
						if (mIsLand) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							applyScreenMode(false);
							mIsLand = false;
							mClick = false;
							return;
						}
					}
				}
				// 屏幕角度向左
				else if (rotation >= 240 && rotation <= 310) {
					if (mClick) {// 点击切换
						// A tap to landscape is released here once the device is turned sideways.
						// After a tap to portrait, mClickPort is false, so a sideways device
						// leaves portrait in place.
						if (mIsLand || mClickPort) {// 横屏
							mClickLand = true;
							mClick = false;
							mIsLand = true;
						} else {// 竖屏
						}
					} else {// 非点击
						// 竖屏---->横屏(正向)
						if (!mIsLand) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							applyScreenMode(true);
							mIsLand = true;
							mClick = false;
						}
					}
				}
				// 屏幕角度向右
				else if (rotation >= 50 && rotation <= 80) {
					if (mClick) {// 点击切换
						if (mIsLand || mClickPort) {// 横屏
							mClickLand = true;
							mClick = false;
							mIsLand = true;
						} else {// 竖屏
						}
					} else {// 非点击
						// 竖屏---->横屏(反向)
						if (!mIsLand) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
							applyScreenMode(true);
							mIsLand = true;
							mClick = false;
						}
					}
				}
			}
		};
		mOrientationListener.enable();
	}

	/**
	 * 点击播放图标切换横竖屏
	 */
	public void setClickListener() {
		mClick = true;
		if (!mIsLand) {// 竖屏---->横屏(正向)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			applyScreenMode(true);
			Statistics.onEvent(this, "天气视频_全屏播放");
			mIsLand = true;
			mClickLand = false;
		} else {// 横屏---->竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			applyScreenMode(false);
			mIsLand = false;
			mClickPort = false;
		}
	}
	
	final void applyScreenMode(boolean fullScreen) {
		if (mWeatherVideoHolder != null) {
			mWeatherVideoHolder.setFullscreen(fullScreen);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseVideoView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mOrientationListener.disable();
		destroyVideoView();
	}

	/**
	 * Returns true whenever a player holder exists, whether or not anything is downloading.
	 */
	public boolean isDownloading() {
		return (mWeatherVideoHolder != null);
	}

	/*************************************************** 播放视频内容相关方法 *********************************************/
	/**
	 * 开始播放视频
	 * @param url
	 */
	public void startVideoView(String url) {
		if (mWeatherVideoHolder != null) {
			mWeatherVideoHolder.play(url);
		}
	}

	public void pauseVideoView() {
		if (mWeatherVideoHolder != null) {
			mWeatherVideoHolder.onPause();
		}
	}

	/**
	 * 销毁视频的播放
	 */
	public void destroyVideoView() {
		if (mWeatherVideoHolder != null) {
			mWeatherVideoHolder.release();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back releases the player before finishing, so playback stops at once instead of
			// waiting for onDestroy.
			destroyVideoView();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
