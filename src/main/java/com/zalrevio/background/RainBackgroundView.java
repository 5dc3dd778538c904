/*
 * Provides a night-rain background. When the animation switch is 0 it shows a static image;
 * otherwise it inflates a layout containing a sky view and sets the rain drawable. start flags the
 * view as animating and posts RainStartTask on a main-thread Handler after 10 ms. stop drops any
 * pending post and halts the particle animation in rainEffect. resizeAnim, clearSize and
 * setSurfaceDraw act only once rainEffect is non-null.
 */
package com.zalrevio.background;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zalrevio.R;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.SystemUtils;
import com.particle.Particle;
import com.particle.ParticleAnimation;
import com.particle.initializer.ParticleInitializer;

import java.util.Random;

public class RainBackgroundView extends BaseWeatherView {

	private static final String NIGHT_BG_IMAGE = "static_bg_rain_night.jpg";
	View sky;
	
	ParticleAnimation rainEffect;
	int screenWidth;
	int screenHeight;
	
	Context context4;
	
	boolean animating = false;
	
	public RainBackgroundView(Context context) {
		super(context);
		init(context);
	}
	public RainBackgroundView(Context context, AttributeSet attrs) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		context4 = context;
		// The names are crossed: screenWidth stores the screen height and screenHeight stores the
		// width. On a 1080x1920 screen that gives screenWidth 1920 and screenHeight 1080, and
		// setScreenSize later receives (1080, 1920).
		screenWidth = SystemUtils.getScreenHeight(context4);
		screenHeight = SystemUtils.getScreenWidth(context4);
		int switchType = PreferenceHelper.getInstance(context4).getAnimationSwitch(context4);
		switch (switchType) {
		case 0:
			bgFileName = NIGHT_BG_IMAGE;
			showStaticBackground();
			break;
		default:
			LayoutInflater.from(context4).inflate(R.layout.bg_anim_rain,this);
			sky = findViewById(R.id.sky);
			setBackgroundResource(R.drawable.bg_rain_night);
			break;
		}
	}
	
	@Override
	public void start() {
		animating = true;
		// The 10 ms delay runs RainStartTask on a later pass of the handler's looper rather than
		// inside start.
		handler4.postDelayed(new RainStartTask(this), 10);
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this view, and the
	 * field is initialised before the constructor body runs init.
	 */
	private Handler handler4 = new Handler();
	
	@Override
	public void stop() {
		animating = false;
		// A null token removes every callback and message, including a RainStartTask that has not
		// yet run.
		handler4.removeCallbacksAndMessages(null);
		if (rainEffect != null) {
			// Emission stops before the animation itself. Any failure is only logged, so stop
			// always finishes.
			try {
				rainEffect.stopEmitting();
				rainEffect.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void release() {
		// The static bitmap is the only bitmap this view releases itself.
		if (staticBitmap != null && !staticBitmap.isRecycled()) {
			if (staticImage != null) {
				staticImage.setImageDrawable(null);
			}
			staticBitmap.recycle();
			staticBitmap = null;
		}
	}
	
	@Override
	public boolean drawsSurface() {
		return true;
	}

	@Override
	public AnimType getAnimType() {
		return AnimType.NIGHT_ANIM;
	}

	@Override
	public void resizeAnim() {
		if (rainEffect != null) {
			screenWidth = SystemUtils.getScreenHeight(context4);
			screenHeight = SystemUtils.getScreenWidth(context4);
			// The crossed fields are re-read here, so the call keeps the same (width, height)
			// order as at init.
			rainEffect.setScreenSize(screenHeight, screenWidth);
		}
	}
	
	@Override
	public void clearSize() {
		if (rainEffect != null) {
			// Passing (0, 0) sets a zero size on the particle animation until resizeAnim runs
			// again.
			screenWidth = 0;
			screenHeight = 0;
			rainEffect.setScreenSize(screenHeight, screenWidth);
		}
	}
	
	/**
	 * Gives each particle a lifetime of 80 by default. Roughly one drop in ten (Math.random above
	 * 0.9) instead gets a lifetime of 200, and its scale rises to 1.1 if it was below 0.8. For
	 * example, 0.5 becomes 1.1, while 0.9 stays 0.9. The Random argument is not used.
	 */
	class RainParticleUpdater implements ParticleInitializer {//雨点的粒子更新

		@Override
		public void init(Particle p, Random random) {
			int lifetime = 80;//默认粒子寿命
			if (Math.random() > 0.9f) {//雨点下落不规则度
				p.scale = p.scale < 0.8 ? 1.1f : p.scale;
				lifetime = 200;
			}
			p.setLifetime(lifetime);
		}
	}
	
	@Override
	public void setSurfaceDraw(boolean enableDraw) {
		if (rainEffect != null) {
			// The flag goes straight to setPaused, so passing true asks the particle animation to
			// pause.
			rainEffect.setPaused(enableDraw);
		}
	}
}
