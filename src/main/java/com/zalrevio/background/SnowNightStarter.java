/*
 * Runnable posted by SnowNightView.start() that replaces the view's snow particle animation with a
 * new one. The new animation uses the snowflake drawable, the stored screen size, a -50 to 50
 * rotation range, very small gravity and the view's SnowNightInitializer. It is attached to the
 * top of the sky view.
 */
package com.zalrevio.background;

import android.app.Activity;
import android.view.Gravity;

import com.particle.ParticleAnimation;
import com.zalrevio.R;
import com.zalrevio.tools.SystemUtils;

class SnowNightStarter implements Runnable {
	final SnowNightView view;

	SnowNightStarter(SnowNightView view) {
		this.view = view;
	}

	@Override
	public void run() {
		// Builds nothing once stop() has cleared running.
		if (view.running) {
			try {
				if (view.snowAnimation != null) {
					view.snowAnimation.stop();
				}
				view.snowAnimation = new ParticleAnimation((Activity) view.context2, 700, R.drawable.snowflake, 20000, R.id.weather_animation_background);
				view.snowAnimation.setScreenSize(view.screenWidth, view.screenHeight);
				view.snowAnimation.setScreenSize(view.screenWidth, view.screenHeight);
				view.snowAnimation.setScaleRange(0.23f, 0.8f);
				// Devices flagged as special get downward speeds of 0.115 to 0.129 instead of
				// 0.035 to 0.049, about 3.3 times faster at the low end; the sideways range of
				// -0.009 to 0.009 is the same.
				if (SystemUtils.isSpecialModel()) {
					view.snowAnimation.setVelocityRange(-0.009f, +0.009f, 0.115f, 0.129f);
				} else {
					view.snowAnimation.setVelocityRange(-0.009f, +0.009f, 0.035f, 0.049f);
				}
				view.snowAnimation.setGravity(0.000000015f, 90);
				view.snowAnimation.setInitializer(view.new SnowNightInitializer());
				view.snowAnimation.setRotationRange(-50f, 50f);
				view.snowAnimation.attachTo(view.sky, Gravity.TOP, 6);
				view.running = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
