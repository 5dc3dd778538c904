/*
 * Runnable that replaces a RainView's rain particle animation with one using the view's context,
 * stored screen size and RainDropInitializer, attached to the top of the sky view. It passes 550
 * rather than 450 to the constructor, a wider 0.65 to 1.05 scale range and 350 rather than 200 to
 * attachTo.
 */
package com.zalrevio.background;

import android.app.Activity;
import android.view.Gravity;

import com.particle.ParticleAnimation;
import com.zalrevio.R;

class RainViewStarter implements Runnable {
	final RainView view;

	RainViewStarter(RainView rainView) {
		view = rainView;
	}

	@Override
	public void run() {
		// Skipped if the view has stopped since this was posted.
		if (view.running) {
			try {
				if (view.rainAnimation != null) {
					view.rainAnimation.stop();
				}
				view.rainAnimation = new ParticleAnimation((Activity) view.context2, 550, R.drawable.rain, 1300, R.id.weather_animation_background);
				view.rainAnimation.setScreenSize(view.screenWidth, view.screenHeight);
				view.rainAnimation.setScaleRange(0.65f, 1.05f);
				view.rainAnimation.setVelocityRange(-0.03f, -0.025f, 0.08f, 0.1f);
				view.rainAnimation.setGravity(0.0013f, 113);
				view.rainAnimation.setInitialRotationRange(20, 21);
				view.rainAnimation.setInitializer(view.new RainDropInitializer());
				view.rainAnimation.attachTo(view.skyView, Gravity.TOP, 350);
				view.running = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
