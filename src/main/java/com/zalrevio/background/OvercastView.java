/*
 * Shows an overcast sky either as one static image or as three copies of a cloud bitmap drifting
 * right in an endless loop. The stored animation switch decides which, once, at construction. In
 * animated mode the constructor inflates the layout and finds the three cloud views. start() then
 * loads the shared bitmap once, builds each translate animation on first use and starts them all.
 * stop() cancels them and clears the running flag so start() can run again, while release()
 * recycles the cloud bitmap and any static background bitmap.
 */
package com.zalrevio.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.zalrevio.R;
import com.zalrevio.tools.BitmapLoader;
import com.zalrevio.tools.PreferenceHelper;

public class OvercastView extends BaseWeatherView {
	private static final String BG_IMAGE = "static_bg_overcast.jpg";
	private static final String CLOUD_IMAGE = "overcast_cloud.png";
	private ImageView cloudView1, cloudView2, cloudView3;
	private Animation cloudAnimation1, cloudAnimation2, cloudAnimation3;
	private Bitmap cloudBitmap;
	/**
	 * Set by start() and cleared by stop(); it keeps a second start() from restarting clouds that
	 * are already moving.
	 */
	private boolean running = false;

	public OvercastView(Context context) {
		this(context, null);
	}

	public OvercastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int animSwitch = PreferenceHelper.getInstance(this.context).getAnimationSwitch(this.context);
		// 0 means a static background image
		if (animSwitch == 0) {
			bgFileName = BG_IMAGE;
			showStaticBackground();
		} else {
			// Only this branch fills the cloud views; in static mode they stay null, which makes
			// start() do nothing.
			LayoutInflater.from(context).inflate(R.layout.bg_anim_overcast, this);
			cloudView1 = (ImageView) findViewById(R.id.overcast_cloud);
			cloudView2 = (ImageView) findViewById(R.id.overcast_cloud2);
			cloudView3 = (ImageView) findViewById(R.id.overcast_cloud3);
			setBackgroundResource(R.drawable.bg_overcast);
		}
	}

	/**
	 * The bitmap is decoded once and shared by all three views. A failure is only logged, leaving
	 * the views without an image while start() still animates them.
	 */
	private void loadCloudBitmap() {
		try {
			if (cloudBitmap == null) {
				cloudBitmap = BitmapLoader.loadBitmap(CLOUD_IMAGE, bgResDir, context);
				cloudView1.setImageBitmap(cloudBitmap);
				cloudView2.setImageBitmap(cloudBitmap);
				cloudView3.setImageBitmap(cloudBitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void start() {
		// Null views mean static mode; running blocks a repeated start.
		if (cloudView1 != null && cloudView2 != null && cloudView3 != null && !running) {
			running = true;
			loadCloudBitmap();
			if(cloudAnimation1 == null){
				// Each cloud moves three quarters of its own width in 50 seconds: this one from
				// 0.25 to 1.0 widths, the second from -0.5 to 0.25 and the third from -1.25 to
				// -0.5. The ranges meet end to start, covering -1.25 to 1.0 widths at a steady
				// 0.015 widths per second.
				cloudAnimation1 = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.25f, Animation.RELATIVE_TO_SELF,
						1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				cloudAnimation1.setDuration(50000);
				cloudAnimation1.setInterpolator(new LinearInterpolator());
				// RESTART with INFINITE snaps each cloud back to its start offset after every pass
				// instead of reversing it.
				cloudAnimation1.setRepeatMode(Animation.RESTART);
				cloudAnimation1.setRepeatCount(TranslateAnimation.INFINITE);
			}
			if(cloudAnimation2 == null){
				cloudAnimation2 = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF,
						0.25f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				cloudAnimation2.setDuration(50000);
				cloudAnimation2.setInterpolator(new LinearInterpolator());
				cloudAnimation2.setRepeatMode(Animation.RESTART);
				cloudAnimation2.setRepeatCount(TranslateAnimation.INFINITE);
			}
			if(cloudAnimation3 == null){
				cloudAnimation3 = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, -1.25f, Animation.RELATIVE_TO_SELF,
						-0.5f, Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f);
				cloudAnimation3.setDuration(50000);
				cloudAnimation3.setInterpolator(new LinearInterpolator());
				cloudAnimation3.setRepeatMode(Animation.RESTART);
				cloudAnimation3.setRepeatCount(TranslateAnimation.INFINITE);
			}
			// Animations built by an earlier start() are reused here, so a stop and start cycle
			// creates no new objects.
			cloudView1.startAnimation(cloudAnimation1);
			cloudView2.startAnimation(cloudAnimation2);
			cloudView3.startAnimation(cloudAnimation3);
		}
	}

	@Override
	public void stop() {
		// The animation objects survive cancel so the next start() reuses them; the cloud bitmap
		// is kept until release().
		if (cloudAnimation1 != null) {
			cloudAnimation1.cancel();
		}
		if (cloudAnimation2 != null) {
			cloudAnimation2.cancel();
		}
		if (cloudAnimation3 != null) {
			cloudAnimation3.cancel();
		}
		running = false;
	}

	@Override
	public void release() {
		if (cloudBitmap != null) {
			if (!cloudBitmap.isRecycled()) {
				cloudBitmap.recycle();
			}
			cloudBitmap = null;
		}
		
		// The image view's drawable is cleared before recycling so the view does not keep drawing
		// a recycled bitmap.
		if (null != staticBitmap && !staticBitmap.isRecycled()) {
			if(staticImage != null){
				staticImage.setImageDrawable(null);
			}
			staticBitmap.recycle();
			staticBitmap = null;
		}
	}

	@Override
	public AnimType getAnimType() {
		return AnimType.ALL_ANIM;
	}

}
