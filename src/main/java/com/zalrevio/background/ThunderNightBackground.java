/*
 * Shows a night thunderstorm. With the animation switch at 0 a static night image is used;
 * otherwise the thunder layout supplies cloud and lightning image views plus a sky container for
 * particle rain. start, guarded by started, loads view animations and bitmaps. It then sends
 * message 1 to ThunderAnimHandler after 1 second, which replays all cloud and lightning animations
 * every 12 seconds, and posts ThunderRainStarter after 10 ms to build the rain. stop removes both
 * pending items, cancels the animations, halts the rain and clears started so start can run again.
 * release recycles every loaded bitmap.
 */
package com.zalrevio.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalrevio.R;
import com.zalrevio.tools.BitmapLoader;
import com.zalrevio.tools.PreferenceHelper;
import com.particle.Particle;
import com.particle.ParticleAnimation;
import com.particle.initializers.ParticleInitializer;

import java.util.Random;

/**
 * 夜间中雨-雷阵雨
 * 
 */
public class ThunderNightBackground extends BaseWeatherView {
	View sky;

	/**
	 * Found by id in the constructor; all stay null on the static path, which returns before the
	 * lookups.
	 */
	private ImageView cloudNormalView, cloudWhiteView, littleCloudNormalView,
			littleCloudWhiteView, lightning1View, lightning3View,
			lightning4View;

	/**
	 * Loaded together by loadBitmaps; a null lightning1Bitmap is what triggers a load.
	 */
	private Bitmap lightning1Bitmap, lightning3Bitmap, lightning4Bitmap,
			cloudNormalBitmap, cloudWhiteBitmap, littleCloudNormalBitmap,
			littleCloudWhiteBitmap;

	// ========bitmap资源文件名===start========
	private static final String lightning1Image = "thunder_lightning1.png";
	private static final String lightning3Image = "thunder_lightning3.png";
	private static final String lightning4Image = "thunder_lightning4.png";
	private static final String cloudNormalImage = "thunder_cloud_normal.png";
	private static final String cloudWhiteImage = "thunder_cloud_white.png";
	private static final String littleCloudNormalImage = "thunder_little_cloud_normal.png";
	private static final String littleCloudWhiteImage = "thunder_little_cloud_white.png";
	private static final String nightBgImage = "static_bg_rain_night.jpg";

	/**
	 * Loaded lazily by loadAnimations and kept across stop and start; each drives one image view.
	 */
	private Animation cloudNormalAnim, cloudWhiteAnim, littleCloudNormalAnim,
			littleCloudWhiteAnim, lightning1Anim, lightning3Anim,
			lightning4Anim;

	/**
	 * ThunderAnimHandler tests the literal 1, so this value must stay equal to it.
	 */
	private static final int lightningMessage = 1;

	/**
	 * Makes start do nothing until stop resets it.
	 */
	private boolean started = false;

	/**
	 * Kept so stop can remove this exact pending post with removeCallbacks.
	 */
	private Runnable updateTask;

	Context context;

	ParticleAnimation rainAnim;

	/**
	 * Created on the thread building this view and holding this view as its owner; it carries both
	 * the lightning messages and the rain starter post.
	 */
	Handler handler = new ThunderAnimHandler(this);

	// 约一成雨滴放大并延长寿命
	class ThunderInitializer implements ParticleInitializer {
		public void initialize(Particle p, Random r) {
			// Lifetime is 85, or 85 + 115 = 200 for the chosen particles. The chosen particles
			// also have a scale below 0.8 raised to 1.1, so 0.7 becomes 1.1 and 0.9 stays.
			int life = 85;
			if (Math.random() > 0.9f) {
				p.scale = p.scale < 0.8 ? 1.1f : p.scale;
				life += 115;
			}

			p.setLifetime(life);
		}
	}

	public ThunderNightBackground(Context context) {
		// Passes null attributes so both constructors share one setup path.
		this(context, null);
	}

	public ThunderNightBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		int animationSwitch = PreferenceHelper.getInstance(context)
				.getAnimationSwitch(context);
		if (animationSwitch == 0) {
			bgFileName = nightBgImage;
			showStaticBackground();
			return;
		}
		// Inflating into this view adds the layout's children, which the findViewById lookups
		// below depend on.
		LayoutInflater.from(context).inflate(R.layout.bg_anim_thunder, this);
		setBackgroundResource(R.drawable.bg_rain_night);
		sky = findViewById(R.id.sky);

		cloudNormalView = (ImageView) findViewById(R.id.thunder_cloud_normal);
		cloudWhiteView = (ImageView) findViewById(R.id.thunder_cloud_white);
		littleCloudNormalView = (ImageView) findViewById(R.id.thunder_little_cloud_normal);
		littleCloudWhiteView = (ImageView) findViewById(R.id.thunder_little_cloud_white);
		lightning1View = (ImageView) findViewById(R.id.thunder_lightning1);
		lightning3View = (ImageView) findViewById(R.id.thunder_lightning3);
		lightning4View = (ImageView) findViewById(R.id.thunder_lightning4);
	}

	private void loadBitmaps() {
		// Loads all seven bitmaps and assigns them to their views in one block keyed on
		// lightning1Bitmap. If a later load throws, the catch prints it, and later calls skip the
		// block because lightning1Bitmap is already set.
		try {
			if (lightning1Bitmap == null) {
				lightning1Bitmap = BitmapLoader.loadBitmap(lightning1Image,
						bgResDir, context);
				lightning3Bitmap = BitmapLoader.loadBitmap(lightning3Image,
						bgResDir, context);
				lightning4Bitmap = BitmapLoader.loadBitmap(lightning4Image,
						bgResDir, context);
				cloudNormalBitmap = BitmapLoader.loadBitmap(cloudNormalImage,
						bgResDir, context);
				cloudWhiteBitmap = BitmapLoader.loadBitmap(cloudWhiteImage,
						bgResDir, context);
				littleCloudNormalBitmap = BitmapLoader.loadBitmap(
						littleCloudNormalImage, bgResDir, context);
				littleCloudWhiteBitmap = BitmapLoader.loadBitmap(
						littleCloudWhiteImage, bgResDir, context);
				lightning1View.setImageBitmap(lightning1Bitmap);
				lightning3View.setImageBitmap(lightning3Bitmap);
				lightning4View.setImageBitmap(lightning4Bitmap);
				cloudNormalView.setImageBitmap(cloudNormalBitmap);
				cloudWhiteView.setImageBitmap(cloudWhiteBitmap);
				littleCloudNormalView.setImageBitmap(littleCloudNormalBitmap);
				littleCloudWhiteView.setImageBitmap(littleCloudWhiteBitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean drawsSurface() {
		return true;
	}

	@Override
	public void setSurfaceDraw(boolean drawSurface) {
		// Has no effect until ThunderRainStarter has created rainAnim.
		if (rainAnim != null) {
			rainAnim.setPaused(drawSurface);
		}
	}

	@Override
	public void start() {
		// Ignored while already started, so repeated calls do not queue extra lightning rounds or
		// rain builds.
		if (!started) {
			started = true;
			// 加载动画
			loadAnimations();
			loadBitmaps();
			// 开启动画
			if (updateTask == null) {
				updateTask = new ThunderRainStarter(this);
			}
			handler.sendEmptyMessageDelayed(lightningMessage, 1000);
			handler.postDelayed(updateTask, 10);
		}
	}

	@Override
	public void stop() {
		// Pending items are removed first, so no lightning round or rain build fires after the
		// animations are cancelled.
		handler.removeMessages(lightningMessage);
		handler.removeCallbacks(updateTask);
		// 取消闪电动画
		cancelAnimations();
		if (rainAnim != null) {
			try {
				rainAnim.stopEmitting();
				rainAnim.stop();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Cleared last so the next start reschedules both tasks, reusing any animations and
		// bitmaps that are still cached.
		started = false;
	}

	/**
	 * Called from ThunderAnimHandler on each round; any exception, such as one from a view left
	 * null on the static path, is printed and swallowed.
	 */
	final void startAnimations() {
		try {
			cloudNormalView.startAnimation(cloudNormalAnim);
			cloudWhiteView.startAnimation(cloudWhiteAnim);
			littleCloudNormalView.startAnimation(littleCloudNormalAnim);
			littleCloudWhiteView.startAnimation(littleCloudWhiteAnim);
			lightning1View.startAnimation(lightning1Anim);
			lightning3View.startAnimation(lightning3Anim);
			lightning4View.startAnimation(lightning4Anim);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void cancelAnimations() {
		// The null checks cover stop being called before start has loaded the animations.
		if (cloudNormalAnim != null) {
			cloudNormalAnim.cancel();
		}

		if (cloudWhiteAnim != null) {
			cloudWhiteAnim.cancel();
		}

		if (littleCloudNormalAnim != null) {
			littleCloudNormalAnim.cancel();
		}

		if (littleCloudWhiteAnim != null) {
			littleCloudWhiteAnim.cancel();
		}

		if (lightning1Anim != null) {
			lightning1Anim.cancel();
		}

		if (lightning3Anim != null) {
			lightning3Anim.cancel();
		}

		if (lightning4Anim != null) {
			lightning4Anim.cancel();
		}
	}

	private void loadAnimations() {
		// Each animation is loaded only while its field is null, so restarts reuse the same
		// objects.
		if (cloudNormalAnim == null) {
			cloudNormalAnim = AnimationUtils.loadAnimation(context,
					R.anim.thunder_cloud_normal_anim);
			// With fill-after false the normal clouds snap back to their starting state when done;
			// the white cloud and the lightning use true and keep their last frame.
			cloudNormalAnim.setFillAfter(false);
		}

		if (cloudWhiteAnim == null) {
			cloudWhiteAnim = AnimationUtils.loadAnimation(context,
					R.anim.thunder_cloud_white_anim);
			cloudWhiteAnim.setFillAfter(true);
		}

		if (littleCloudNormalAnim == null) {
			littleCloudNormalAnim = AnimationUtils.loadAnimation(context,
					R.anim.thunder_little_cloud_normal_anim);
			littleCloudNormalAnim.setFillAfter(false);
		}

		if (littleCloudWhiteAnim == null) {
			littleCloudWhiteAnim = AnimationUtils.loadAnimation(context,
					R.anim.thunder_little_cloud_white_anim);
			littleCloudWhiteAnim.setFillAfter(false);
		}

		if (lightning1Anim == null) {
			lightning1Anim = AnimationUtils.loadAnimation(context,
					R.anim.thunder_lightning1_anim);
			lightning1Anim.setFillAfter(true);
		}

		if (lightning3Anim == null) {
			lightning3Anim = AnimationUtils.loadAnimation(context,
					R.anim.thunder_lightning3_anim);
			lightning3Anim.setFillAfter(true);
		}

		if (lightning4Anim == null) {
			lightning4Anim = AnimationUtils.loadAnimation(context,
					R.anim.thunder_lightning4_anim);
			lightning4Anim.setFillAfter(true);
		}
	}

	@Override
	public void release() {
		// Each bitmap is recycled only if it is not already recycled, then nulled, so the next
		// start's loadBitmaps loads a fresh set.
		if (lightning1Bitmap != null) {
			if (!lightning1Bitmap.isRecycled()) {
				lightning1Bitmap.recycle();
			}
			lightning1Bitmap = null;
		}

		if (lightning3Bitmap != null) {
			if (!lightning3Bitmap.isRecycled()) {
				lightning3Bitmap.recycle();
			}
			lightning3Bitmap = null;
		}

		if (lightning4Bitmap != null) {
			if (!lightning4Bitmap.isRecycled()) {
				lightning4Bitmap.recycle();
			}
			lightning4Bitmap = null;
		}

		if (cloudNormalBitmap != null) {
			if (!cloudNormalBitmap.isRecycled()) {
				cloudNormalBitmap.recycle();
			}
			cloudNormalBitmap = null;
		}

		if (cloudWhiteBitmap != null) {
			if (!cloudWhiteBitmap.isRecycled()) {
				cloudWhiteBitmap.recycle();
			}
			cloudWhiteBitmap = null;
		}

		if (littleCloudNormalBitmap != null) {
			if (!littleCloudNormalBitmap.isRecycled()) {
				littleCloudNormalBitmap.recycle();
			}
			littleCloudNormalBitmap = null;
		}

		if (littleCloudWhiteBitmap != null) {
			if (!littleCloudWhiteBitmap.isRecycled()) {
				littleCloudWhiteBitmap.recycle();
			}
			littleCloudWhiteBitmap = null;
		}

		// The static image view is cleared before its bitmap is recycled.
		if (staticBitmap != null && !staticBitmap.isRecycled()) {
			if (null != staticImage) {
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
}
