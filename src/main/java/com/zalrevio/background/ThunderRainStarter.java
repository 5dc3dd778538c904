package com.zalrevio.background;

import android.app.Activity;

import com.zalrevio.R;
import com.particle.ParticleAnimation;

/**
 * Builds a fresh rain particle animation for the thunder background; it is posted 10 ms after
 * start().
 */
class ThunderRainStarter implements Runnable	{
    final ThunderNightBackground owner;

    ThunderRainStarter(ThunderNightBackground background)
    {
        owner = background;
    }

	@Override
	public void run() {
		try {
            // 新雨水
            if (owner.rainAnim != null) {
                owner.rainAnim.release();
            }
            // Assumes the owner's context is an Activity; any other context fails the cast, and
            // the error is only logged.
            owner.rainAnim = new ParticleAnimation((Activity) owner.context, 650,
                    R.drawable.rain, 1300, R.id.weather_animation_background);
            owner.rainAnim.setScale(0.65f, 1.05f);
            owner.rainAnim.setArea(-0.03f, -0.025f, 0.08f, 0.1f);
            owner.rainAnim.setEmission(0.0013f, 113);
            owner.rainAnim.setSize(20, 21);
            owner.rainAnim.addInitializer(owner.new ThunderInitializer());
            owner.rainAnim.play(owner.sky, 48, 500);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

}
