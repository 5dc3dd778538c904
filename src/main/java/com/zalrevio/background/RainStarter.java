/*
 * Runnable that rebuilds the rain particle animation of a RainBackground. It stops any existing
 * one, then creates a new one from the background's context and stored width and height. It sets
 * scale, velocity, gravity, rotation and a per-drop initializer, and attaches the result to the
 * top of the background's sky view.
 */
package com.zalrevio.background;

import android.app.Activity;
import android.view.Gravity;

import com.particle.ParticleAnimation;
import com.zalrevio.R;

class RainStarter implements Runnable {
	final RainBackground background;

	RainStarter(RainBackground backgound) {
		this.background = backgound;
	}

	@Override
	public void run() {
		// A no-op if the background was stopped after this was posted.
		if (background.running) {
			try {
				if (background.rainAnim != null) {
					background.rainAnim.stop();
				}
				// The cast requires context to be an Activity; any failure here is caught below
				// and only logged.
				background.rainAnim = new ParticleAnimation((Activity) background.context, 450, R.drawable.rain, 1300, R.id.weather_animation_background);
				background.rainAnim.setScreenSize(background.width, background.height);
				background.rainAnim.setScaleRange(0.65f, 0.9f);
				background.rainAnim.setVelocityRange(-0.03f, -0.025f, 0.08f, 0.1f);
				background.rainAnim.setGravity(0.0013f, 113);
				background.rainAnim.setInitialRotationRange(20, 21);
				background.rainAnim.setInitializer(background.new RainInitializer());
				background.rainAnim.attachTo(background.sky, Gravity.TOP, 200);
				// Reached only after a successful build. If the constructor throws, the field
				// still holds the old, already stopped animation.
				background.running = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
