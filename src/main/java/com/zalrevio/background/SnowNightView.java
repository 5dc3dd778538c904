/*
 * Night-snow background that either shows a static image or runs a snowflake particle effect over
 * the sky view, chosen once from the stored animation switch. start() sets running and posts a
 * SnowNightStarter 10 ms later. The starter reads this class's package-visible context, screen
 * size, sky and running fields. stop() clears running, drops pending posts and halts the
 * animation. The inner initializer varies each flake's size, speed, duration and lifetime by a
 * random roll.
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

public class SnowNightView extends BaseWeatherView {
	private static final String BG_IMAGE = "static_bg_snow_night.png";
	ParticleAnimation snowAnimation;
	Context context2;
	private Handler handler2 = new Handler();
	boolean running = false;
	int screenWidth;
	int screenHeight;
	View sky;

	public SnowNightView(Context context) {
		super(context);
		init(context);
	}

	public SnowNightView(Context context, AttributeSet attrs) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		context2 = context;
		screenHeight = SystemUtils.getScreenHeight(context2);
		// Captured once here; the initializer's spawn range and the starter both read these
		// fields.
		screenWidth = SystemUtils.getScreenWidth(context2);
		int animSwitch = PreferenceHelper.getInstance(context).getAnimationSwitch(context);
		// 0 means a static background image
		if (animSwitch == 0) {
			bgFileName = BG_IMAGE;
			showStaticBackground();
		} else {
			LayoutInflater.from(context).inflate(R.layout.bg_anim_snow, this);
			sky = findViewById(R.id.sky);
			setBackgroundResource(R.drawable.bg_snow_night);
		}
	}

	@Override
	public void start() {
		running = true;
		// The 10 ms delay lets stop() cancel the build through running before it happens.
		handler2.postDelayed(new SnowNightStarter(this), 10);
	}

	@Override
	public void stop() {
		running = false;
		handler2.removeCallbacksAndMessages(0);
		if (snowAnimation != null) {
			snowAnimation.stopEmitting();
			// Emission is stopped before the animation itself.
			snowAnimation.stop();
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

	class SnowNightInitializer implements ParticleInitializer {

		@Override
		public void init(Particle p, Random r) {
			// One Math.random() roll picks a band. Above 0.98 (about 2%): lifetime 140, scale 1.8.
			// From 0.92 to 0.98 (about 6%): lifetime 150, scale 1.5. Both bands get size times
			// 2.2, speed times 1.5 and duration 10000. From 0.8 to 0.92: lifetime 100 to 199.
			// Below 0.2: lifetime 120, half size, speed times 0.8, duration 26000. The middle 60%
			// keep their values with lifetime 85.
			int frameEnd = 85;
			double peek = Math.random();

			if (peek > 0.92f) {
				if (peek > 0.98f) {
					frameEnd = 140;
					p.scale = 1.8f;
					p.size *= 2.2f;
					p.speed *= 1.5f;
					p.setDuration(10000);
				} else {
					frameEnd = 150;
					p.scale = 1.5f;
					p.size *= 2.2f;
					p.speed *= 1.5f;
					p.setDuration(10000);
				}
				if (peek > 0.94) {
					// Rolls above 0.94 spawn only between one eighth and two thirds of the width,
					// e.g. 135 to 720 on a 1080-wide screen; after clearSize() zeroes the width
					// this becomes 0 to 0.
					p.setSpawnRange(screenWidth / 8, screenWidth * 2 / 3);
				}
			} else if (peek > 0.8) {
				// The cast truncates 100 plus a value below 100, giving 100 to 199.
				frameEnd = (int) (100 + Math.random() * 100);
				// Above 0.86 flakes get scale 1.2 and size times 1.5; from 0.8 to 0.86 scale 1 and
				// size times 2.5; both double their speed.
				if (peek > 0.86) {
					p.scale = 1.2f;
					p.size *= 1.5f;
					p.speed *= 2f;
					p.setDuration(15000);
				} else {
					p.scale = 1f;
					p.size *= 2.5f;
					p.speed *= 2f;
					p.setDuration(15000);
				}
			} else if (peek < 0.2) {
				frameEnd = 120;
				p.size *= 0.5f;
				p.speed *= 0.8f;
				p.setDuration(26000);
			}
			p.setLifetime(frameEnd);
		}

	}

	@Override
	public void resizeAnim() {
		if (snowAnimation != null) {
			// Re-reads the screen so the animation and the spawn range follow a new size.
			screenHeight = SystemUtils.getScreenHeight(context2);
			screenWidth = SystemUtils.getScreenWidth(context2);
			snowAnimation.setScreenSize(screenWidth, screenHeight);
		}
	}

	@Override
	public void clearSize() {
		if (snowAnimation != null) {
			screenHeight = 0;
			screenWidth = 0;
			snowAnimation.setScreenSize(screenWidth, screenHeight);
		}
	}

	@Override
	public boolean drawsSurface() {
		return true;
	}

	@Override
	public void setSurfaceDraw(boolean isSurfaceDraw) {
		if (snowAnimation != null) {
			// true pauses the particle animation and false unpauses it.
			snowAnimation.setPaused(isSurfaceDraw);
		}
	}

}
