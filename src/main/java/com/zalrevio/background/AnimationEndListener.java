/*
 * Stops the BaseWeatherView passed to the constructor whenever the Animation it listens to ends.
 * Start and repeat events do nothing.
 */
package com.zalrevio.background;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
	
	final BaseWeatherView owner;

	AnimationEndListener(BaseWeatherView baseView) {
		owner = baseView;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		owner.stop();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
