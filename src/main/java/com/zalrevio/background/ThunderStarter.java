/*
 * Runnable that replaces a ThunderView's rain particle animation with one built from the view's
 * context3. It uses the rain drawable, a 0.65 to 1.05 scale range, the rain starters' velocity,
 * gravity and rotation settings and the view's ThunderDropInitializer, and attaches it to the top
 * of the sky view.
 */
package com.zalrevio.background;

import android.app.Activity;
import android.view.Gravity;

import com.particle.ParticleAnimation;
import com.zalrevio.R;

class ThunderStarter implements Runnable {
	final ThunderView view;

	ThunderStarter(ThunderView liveWallpaperView) {
		view = liveWallpaperView;
	}

	@Override
	public void run() {
		try {
			// Runs whenever posted, with no running check. The old animation is stopped first, and
			// any exception, including a failed Activity cast, is only logged.
			if (view.particleAnim != null) {
				view.particleAnim.stop();
			}
			view.particleAnim = new ParticleAnimation((Activity) view.context3, 650, R.drawable.rain, 1300, R.id.weather_animation_background);
			view.particleAnim.setScaleRange(0.65f, 1.05f);
			view.particleAnim.setVelocityRange(-0.03f, -0.025f, 0.08f, 0.1f);
			view.particleAnim.setGravity(0.0013f, 113);
			view.particleAnim.setInitialRotationRange(20, 21);
			view.particleAnim.setInitializer(view.new ThunderDropInitializer());
			view.particleAnim.attachTo(view.sky, Gravity.TOP, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
}
