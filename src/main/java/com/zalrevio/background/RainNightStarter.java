/*
 * Runnable posted by RainNightView.start() that replaces the view's rain particle animation with a
 * new one. The new animation is sized to the stored screen size, uses the view's RainInitializer
 * and emits from the top of the sky view.
 */
package com.zalrevio.background;

import android.app.Activity;
import android.view.Gravity;

import com.particle.ParticleAnimation;
import com.zalrevio.R;

class RainNightStarter implements Runnable {
	final RainNightView view;

	RainNightStarter(RainNightView view) {
		this.view = view;
	}

	@Override
	public void run() {
		// A stop() before this runs clears running, so a late run builds nothing.
		if (view.running) {
			try {
				if (view.rainAnimation != null) {
					// The old animation is stopped before the field is overwritten so it does not
					// keep running unreferenced.
					view.rainAnimation.stop();
				}
				view.rainAnimation = new ParticleAnimation((Activity) view.context2, 450, R.drawable.rain, 1300, R.id.weather_animation_background);
				view.rainAnimation.setScreenSize(view.screenWidth, view.screenHeight);
				view.rainAnimation.setScaleRange(0.65f, 0.9f);
				view.rainAnimation.setVelocityRange(-0.03f, -0.025f, 0.08f, 0.1f);
				view.rainAnimation.setGravity(0.0013f, 113);
				view.rainAnimation.setInitialRotationRange(20, 21);
				// Created through the view so the initializer is an inner instance bound to it.
				view.rainAnimation.setInitializer(view.new RainInitializer());
				view.rainAnimation.attachTo(view.sky, Gravity.TOP, 200);
				view.running = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
