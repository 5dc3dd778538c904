/*
 * Builds and drives the inline weather video player. The constructor inflates the layout and sizes
 * a 4:3 portrait frame; attachToContainer must run before play, which either starts the stream or
 * defers it until the Vitamio plugin is installed. Listener classes feed clicks, touches and
 * seek-bar moves back into its package-private fields and methods, and playback state codes arrive
 * through onStateChanged. Control visibility and progress refresh are timed with messages queued
 * on a ProgressHandler. release and onBackClicked end playback; onPause only pauses and cancels
 * any deferred start.
 */
package com.zalrevio.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrevio.R;
import com.zalrevio.activity.WeatherVideoActivity;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.ScreenUtils;

import io.vov.vitamio.Vitamio;

import java.util.Locale;

public class VideoPlayerHolder implements WeatherVideoView.PlaybackStateListener {
	public static final int MSG_UPDATE_PROGRESS = 0x1001;
	private static final int MSG_HIDE_CONTROLS = 0x1002;

    private View rootView;

	private ViewGroup container;

	WeatherVideoView videoView;

	private View loadingBar;
	private View topControl;
	private View bottomControl;
	private ImageView playPauseButton;
	TextView currentTime;
	TextView totalTime;
	private SeekBar progressBar;
	private ImageView fullscreenButton;

	/**
	 * Set on state code 4 and never cleared in this class; FullscreenListener acts only once it is
	 * true.
	 */
	private boolean completed = false;

	Handler handler = new ProgressHandler(this);

	private int screenWidth;
	private int screenHeight;

	private int portraitWidth;
	private int portraitHeight;

	boolean fullscreen;
	boolean controlsVisible;
	/**
	 * True while the user drags the seek bar; updateProgress and resetProgress then return early,
	 * so the thumb is not moved under the finger.
	 */
	boolean seeking;

	/**
	 * Set when play runs before Vitamio is initialized; PluginInstallCallback starts playback
	 * after a successful install only while it is still true.
	 */
	boolean pendingPlay;
	/**
	 * Set when state code 0 arrives; the next start from togglePlayPause rewinds the bar and seeks
	 * to 0 first.
	 */
	private boolean resumeOnShow = false;

	Context context;
	String videoUrl;

    protected View pluginLayout;
    protected TextView pluginTip;
    protected TextView pluginLoadingText;
    protected ProgressBar pluginProgress;

	public VideoPlayerHolder(Context context) {
		this.context = context;
		// Inflating with a null parent leaves rootView unattached until attachToContainer adds it.
		rootView = LayoutInflater.from(context).inflate(R.layout.weather_video_holder_layout, null);

		// 0 = width, 1 = height
		screenWidth = ScreenUtils.getScreenDimension(context, 0);
		screenHeight = ScreenUtils.getScreenDimension(context, 1);
		// If the margin is 60 px on a 1080 px screen, the frame is 1020 px wide and 1020 * 3 / 4 =
		// 765 px high; multiplying before dividing truncates only once.
		portraitWidth = screenWidth - DensityUtils.dip2px(context, 20.0f);
		portraitHeight = portraitWidth * 3 / 4;

		initViews(rootView);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
    private void initViews(View holderView) {
		if (rootView == null) {
			return;
		}

		videoView = (WeatherVideoView) holderView.findViewById(R.id.video_view_frame);

		topControl = holderView.findViewById(R.id.weather_video_top_control);
		bottomControl = holderView.findViewById(R.id.weather_video_bottom_control);

		int width = portraitWidth;
		int height = portraitHeight;

		// fullscreen is still false during construction, so the first layout always uses the
		// portrait size; MATCH_PARENT is used only on API 17 and above.
		if (Build.VERSION.SDK_INT >= 17 && VideoPlayerHolder.this.fullscreen) {
			width = RelativeLayout.LayoutParams.MATCH_PARENT;
		} else {
			width = portraitWidth;
		}

		if (Build.VERSION.SDK_INT >= 17 && VideoPlayerHolder.this.fullscreen) {
			height = RelativeLayout.LayoutParams.MATCH_PARENT;
		} else {
			height = portraitHeight;
		}

		RelativeLayout.LayoutParams videoLayout = new RelativeLayout.LayoutParams(width, height);
		videoView.setLayoutParams(videoLayout);

		holderView.findViewById(R.id.weather_video_back_button).setOnClickListener(new BackButtonListener(this));
		holderView.findViewById(R.id.weather_video_back_text).setOnClickListener(new BackTextListener(this));
		holderView.setOnTouchListener(new TouchShowListener(this));

        pluginLayout = rootView.findViewById(R.id.plugin_layout);
        pluginTip = (TextView) rootView.findViewById(R.id.plugin_tip_textview);
        pluginProgress = (ProgressBar) rootView.findViewById(R.id.plugin_loading_progress);
        pluginLoadingText = (TextView) rootView.findViewById(R.id.plugin_loading_text);
        pluginProgress.setMax(100);
        // The plugin panel starts hidden; play and the install callbacks hide it again whenever
        // playback starts.
        pluginLayout.setVisibility(View.GONE);

		loadingBar = rootView.findViewById(R.id.weather_video_loading_bar);

		playPauseButton = (ImageView) rootView.findViewById(R.id.weather_video_play_pause_button);

		currentTime = (TextView) rootView.findViewById(R.id.weather_video_time_current);
		totalTime = (TextView) rootView.findViewById(R.id.weather_video_time_all);

		progressBar = (SeekBar) rootView.findViewById(R.id.weather_video_progress_bar);

		fullscreenButton = (ImageView) rootView.findViewById(R.id.weather_video_fullscreen);

		// The seek bar works in per mille of the duration; updateProgress and SeekListener both
		// use this 0–1000 scale, and the buffer percentage is multiplied by 10 to match.
		progressBar.setMax(1000);
		videoView.setPlaybackListener(this);

		videoView.setOnClickListener(new VideoClickListener(this));
		playPauseButton.setOnClickListener(new PlayPauseListener(this));
		fullscreenButton.setOnClickListener(new FullscreenListener(this));

		progressBar.setOnSeekBarChangeListener(new SeekListener(this));
	}

	public void cancelPendingPlay() {
		pendingPlay = false;
	}

	public void installPlugin() {
		new VideoPlugin(context, new PluginInstallCallback(this)).install();
	}

	public View getRootView() {
		return rootView;
	}

	public void showControls() {
		showControlsFor(5000);
	}

	public void showControlsFor(long time) {
		topControl.setVisibility(View.VISIBLE);
		bottomControl.setVisibility(View.VISIBLE);

		// Removing before sending leaves one progress message queued, however often the controls
		// are shown.
		handler.removeMessages(MSG_UPDATE_PROGRESS);
		handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);

		handler.removeMessages(MSG_HIDE_CONTROLS);
		// Any earlier delayed MSG_HIDE_CONTROLS is dropped first, so the timeout restarts from
		// this call: 5000 ms by default, 60000 ms while seeking.
		handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, time);

		controlsVisible = true;

		updatePlayPauseButton();
	}

	public void hideControls() {
		topControl.setVisibility(View.INVISIBLE);
		bottomControl.setVisibility(View.INVISIBLE);

		// Both message types are removed, so neither a progress refresh nor a delayed hide is left
		// queued while the controls are hidden.
		handler.removeMessages(MSG_UPDATE_PROGRESS);
		handler.removeMessages(MSG_HIDE_CONTROLS);

		controlsVisible = false;

		updatePlayPauseButton();
	}

	final void showLoadingView() {
		if (loadingBar != null) {
			LogUtil.v("demo-video", "showLoadingView");
			loadingBar.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoadingView() {
		if (loadingBar != null) {
			LogUtil.v("demo-video", "hideLoadingView");
			loadingBar.setVisibility(View.INVISIBLE);
		}
	}

	final void onBackClicked() {
		// Releases before finishing; the context must be a WeatherVideoActivity or the cast throws
		// ClassCastException.
		release();
		((WeatherVideoActivity) context).finish();
	}

	final void togglePlayPause() {
		if (videoView != null) {
			if (videoView.isPlaying()) {
				videoView.pause();
			} else {

				// After state code 0 the bar is rewound and the player seeks to 0 before the path
				// is set again.
				if(resumeOnShow) {
					resumeOnShow = false;
					resetProgress();
				}

				videoView.setVideoPath(videoUrl);
				videoView.start();
				if (handler != null) {
					handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
				}
			}
		}
		updatePlayPauseButton();
	}

	final void updatePlayPauseButton() {
		if (playPauseButton != null && videoView != null) {
			// The loading bar is hidden only once the player reports playing; in any other state
			// it is left as it is.
			if (videoView.isPlaying()) {
				hideLoadingView();
                playPauseButton.setImageResource(R.drawable.weather_video_pause_selector);
			} else {
                playPauseButton.setImageResource(R.drawable.weather_video_play_selector);
			}
		}
	}

	final void updateProgress() {
		// Skipped while seeking, so the thumb follows the user's finger rather than the player.
		if (videoView == null || seeking) {
			return;
		}

		final int position = videoView.getCurrentPosition();
		final int duration = videoView.getDuration();

		if (progressBar != null) {
			if (duration > 0) {
                // Computed in long because 1000 * position would overflow int past about 35
                // minutes; position 30000 of duration 120000 gives 250.
                final long pos = 1000L * position / duration;
				progressBar.setProgress((int) pos);
			} else {
				// A zero or unknown duration leaves the bar at the start instead of dividing by
				// zero.
				progressBar.setProgress(0);
			}
            final int percent = videoView.getBufferPercentage();
            // A buffer percentage of 0–100 times 10 lands on the same 0–1000 scale; 45 percent
            // gives 450.
            progressBar.setSecondaryProgress(percent * 10);
		}

		if (currentTime != null) {
			currentTime.setText(formatTime(position));
		}

		if (totalTime != null) {
			totalTime.setText(formatTime(duration));
		}
	}

    private void resetProgress() {
        if (videoView == null || seeking) {
            return;
        }
        final int position = 0;
        final int duration = videoView.getDuration();
        if (progressBar != null) {
            progressBar.setProgress(position);
            videoView.seekTo(position);
            final int percent = videoView.getBufferPercentage();
            progressBar.setSecondaryProgress(percent * 10);
        }
        if (currentTime != null) {
            currentTime.setText(formatTime(position));
        }

        if (totalTime != null) {
            totalTime.setText(formatTime(duration));
        }
    }

	String formatTime(long millis) {
		// Whole seconds are split into hours, minutes and seconds: 3725000 ms gives 1:02:05 and
		// 65000 ms gives 01:05, with hours shown only when non-zero.
		long seconds = (millis / 1000);
		long s = seconds % 60;
		long m = (seconds / 60) % 60;
		long h = (seconds / 3600);

		if (h > 0) {
			return String.format(Locale.getDefault(), "%d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.getDefault(), "%02d:%02d", m, s);
	}

	@Override
	public void onStateChanged(int state, String msg) {
		switch (state) {
			case 2:
				hideLoadingView();
				break;
			case 4:
				showControls();
				hideLoadingView();
				completed = true;
				break;
			case 0:
				// Fullscreen is left first, so the paused video goes back to the portrait size.
				if (this.fullscreen) {
					setFullscreen(false);
				}
				if (videoView != null) {
					videoView.pause();
				}
				updatePlayPauseButton();
				updateProgress();
				resumeOnShow = true;
				break;
			case 1:
				showPlayError(msg);
				break;
			case 3:
				showControls();
				break;
		}
	}

	private void showPlayError(String errorInfo) {
		if(TextUtils.isEmpty(errorInfo)) {
		}
		Toast.makeText(context, "视频播放失败!", Toast.LENGTH_SHORT).show();
        release();
	}

	public void onPause() {
		// Clearing pendingPlay keeps a plugin install that completes in the background from
		// starting playback.
		pendingPlay = false;

		if (videoView != null) {
			try{
				if (videoView.isPlaying()) {
					videoView.pause();
				}
				updatePlayPauseButton();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	public void release() {
		if (videoView != null) {
			try{
			    // Clearing pendingPlay first means a later plugin success will not start this
			    // player again.
			    cancelPendingPlay();
				videoView.setVideoPath(null);
				videoView.release();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	public void attachToContainer(ViewGroup container) {
		if (container == null || rootView == null) {
			return;
		}
		this.container = container;
		// A view can have only one parent; addView throws IllegalStateException if rootView is
		// still attached elsewhere.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Index 0 puts the player beneath the container's other children in drawing order.
		this.container.addView(rootView, 0);
	}

	private void layoutVideo(boolean full) {
		if (videoView != null) {
			int width = portraitWidth;
			int height = portraitHeight;

			// Only on API 17 and above does full switch to MATCH_PARENT; older releases keep the
			// portrait size even in fullscreen.
			if (Build.VERSION.SDK_INT >= 17 && full) {
				width = RelativeLayout.LayoutParams.MATCH_PARENT;
			} else {
				width = portraitWidth;
			}

			if (Build.VERSION.SDK_INT >= 17 && full) {
				height = RelativeLayout.LayoutParams.MATCH_PARENT;
			} else {
				height = portraitHeight;
			}
			RelativeLayout.LayoutParams layTop = new RelativeLayout.LayoutParams(width, height);
			videoView.setLayoutParams(layTop);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
			if (params != null) {
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
			}
		}
	}

	@SuppressLint("NewApi")
	public void play(String videoUrl) {
		// Does nothing below API 14 or before attachToContainer has set a container; exceptions
		// inside are printed and swallowed.
		if (Build.VERSION.SDK_INT >= 14 && container != null) {
			try {
			    layoutVideo(false);

                this.videoUrl = videoUrl;

                // If Vitamio is not ready, only pendingPlay is set, and
                // PluginInstallCallback.onSuccess starts the URL later.
                if (Vitamio.isInitialized(context)) {
					pluginLayout.setVisibility(View.GONE);
                    videoView.setVideoPath(videoUrl);
                    showLoadingView();
					videoView.start();
				} else {
					pendingPlay = true;
				}
                showControls();
            } catch (Exception e) {
                e.printStackTrace();
			}
		}
	}

	public void setFullscreen(boolean fullscreen) {
		if (fullscreen) {
			// Fullscreen is entered only when a container exists; without one the flag stays
			// false, but the icon update and the refresh below still run.
			if (container != null) {
				layoutVideo(true);
				this.fullscreen = true;
			}
		} else {
			layoutVideo(false);
			this.fullscreen = false;
		}
		if (fullscreenButton != null) {
			fullscreenButton.setImageResource(this.fullscreen ? R.drawable.weather_video_portrait_selector
					: R.drawable.weather_video_fullscreen_selector);
		}
		// The play/pause icon is refreshed 100 ms later, on the handler's thread.
		handler.postDelayed(new PlayPauseRefresher(this), 100);
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isFullscreen() {
		return this.fullscreen;
	}
}
