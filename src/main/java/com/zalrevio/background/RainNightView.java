/*
 * Night-rain background that either shows a static image or runs a rain particle effect over the
 * sky view, chosen once from the stored animation switch. start() sets running and posts a
 * RainNightStarter 10 ms later. The starter builds the animation from the package-visible fields
 * here: context, screen size, sky and running. stop() clears running, drops pending posts and
 * halts the animation. resizeAnim(), clearSize() and setSurfaceDraw() act only once the animation
 * exists.
 */
package com.zalrevio.background;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.particle.Particle;
import com.particle.ParticleAnimation;
import com.particle.initializer.ParticleInitializer;
import com.zalrevio.R;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.SystemUtils;

import java.util.Random;

public class RainNightView extends BaseWeatherView {
	private static final String BG_IMAGE = "static_bg_rain_night.jpg";
	ParticleAnimation rainAnimation;
	Context context2;
	private Handler handler2 = new Handler();
	boolean running = false;
	int screenWidth;
	int screenHeight;
	View sky;

	public RainNightView(Context context) {
		super(context);
		init(context);
	}

	public RainNightView(Context context, AttributeSet attrs) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		context2 = context;
		// Screen size is read once here and refreshed only by resizeAnim().
		screenHeight = SystemUtils.getScreenHeight(context2);
		screenWidth = SystemUtils.getScreenWidth(context2);
		int animSwitch = PreferenceHelper.getInstance(context).getAnimationSwitch(context);
		// 0 means a static background image
		if (animSwitch == 0) {
			bgFileName = BG_IMAGE;
			showStaticBackground();
		} else {
			LayoutInflater.from(context).inflate(R.layout.bg_anim_rain, this);
			sky = findViewById(R.id.sky);
			setBackgroundResource(R.drawable.bg_rain_night);
		}
	}

	@Override
	public void start() {
		// running is set before posting so the starter's check passes unless stop() comes first.
		running = true;
		handler2.postDelayed(new RainNightStarter(this), 10);
	}

	@Override
	public void stop() {
		running = false;
		handler2.removeCallbacksAndMessages(0);
		if (rainAnimation != null) {
			// Emission is stopped first, then the animation itself.
			rainAnimation.stopEmitting();
			rainAnimation.stop();
		}
	}

	@Override
	public void release() {
		if (null != staticBitmap && !staticBitmap.isRecycled()) {
			if (staticImage != null) {
				staticImage.setImageDrawable(null);
			}
			staticBitmap.recycle();
			staticBitmap = null;
		}
	}

	@Override
	public AnimType getAnimType() {
		return AnimType.NIGHT_ANIM;
	}

	class RainInitializer implements ParticleInitializer {
		@Override
		public void init(Particle p, Random r) {
			// About 12% of drops, those rolling above 0.88, get lifetime 210 instead of 85. Those
			// with a scale under 0.8 are raised to 1: within the starter's 0.65 to 0.9 range, 0.7
			// becomes 1.0 while 0.85 stays. The supplied Random is not used.
			int frameEnd = 85;
			double peek = Math.random();
			if (peek > 0.88f) {
				frameEnd = 210;
				if (p.scale < 0.8) {
					p.scale = 1f;
				}
			}
			p.setLifetime(frameEnd);
		}
	};

	@Override
	public void resizeAnim() {
		// Before the starter has built the animation this does nothing, and the fields keep the
		// values read in init().
		if (rainAnimation != null) {
			screenWidth = SystemUtils.getScreenWidth(context2);
			screenHeight = SystemUtils.getScreenHeight(context2);
			rainAnimation.setScreenSize(screenWidth, screenHeight);
		}
	}

	@Override
	public void clearSize() {
		if (rainAnimation != null) {
			// The zeroed fields are passed straight to the animation.
			screenWidth = 0;
			screenHeight = 0;
			rainAnimation.setScreenSize(screenWidth, screenHeight);
		}
	}

	@Override
	public boolean drawsSurface() {
		return true;
	}

	@Override
	public void setSurfaceDraw(boolean isSurfaceDraw) {
		if (rainAnimation != null) {
			// true pauses the particle animation and false unpauses it.
			rainAnimation.setPaused(isSurfaceDraw);
		}
	}

}
