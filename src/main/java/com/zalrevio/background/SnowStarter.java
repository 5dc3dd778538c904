/*
 * Runnable posted by SnowView.start() that replaces the view's snow particle animation. The new
 * one uses the snowflake drawable, the stored screen size, a -50 to 50 rotation range, very small
 * gravity and the view's SnowInitializer, and is attached to the top of the sky view.
 */
package com.zalrevio.background;

import android.app.Activity;
import android.view.Gravity;

import com.particle.ParticleAnimation;
import com.zalrevio.R;
import com.zalrevio.tools.SystemUtils;

class SnowStarter implements Runnable {
	final SnowView view;

	SnowStarter(SnowView view) {
		this.view = view;
	}

	@Override
	public void run() {
		// Skipped when stop() has cleared running since this was posted.
		if (view.running) {
			try {
				if (view.snowAnimation != null) {
					// The previous animation is stopped before the field is replaced.
					view.snowAnimation.stop();
				}
				view.snowAnimation = new ParticleAnimation((Activity) view.context2, 700, R.drawable.snowflake, 20000, R.id.weather_animation_background);
				view.snowAnimation.setScreenSize(view.screenWidth, view.screenHeight);
				view.snowAnimation.setScaleRange(0.23f, 0.8f);
				// Devices flagged as special fall at 0.115 to 0.129 rather than 0.035 to 0.049;
				// the sideways range is unchanged.
				if (SystemUtils.isSpecialModel()) {
					view.snowAnimation.setVelocityRange(-0.009f, +0.009f, 0.115f, 0.129f);
				} else {
					view.snowAnimation.setVelocityRange(-0.009f, +0.009f, 0.035f, 0.049f);
				}
				view.snowAnimation.setGravity(0.000000015f, 90);
				view.snowAnimation.setInitializer(view.new SnowInitializer());
				view.snowAnimation.setRotationRange(-50f, 50f);
				view.snowAnimation.attachTo(view.sky, Gravity.TOP, 6);
				view.running = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
