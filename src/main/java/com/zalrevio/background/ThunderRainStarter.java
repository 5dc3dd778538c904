/*
 * Builds the rain particle animation for ThunderNightBackground, stopping and replacing any
 * earlier one. It has no running check; ThunderNightBackground.stop prevents late runs by removing
 * it from the handler.
 */
package com.zalrevio.background;

import android.app.Activity;

import com.zalrevio.R;
import com.particle.ParticleAnimation;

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
                owner.rainAnim.stop();
            }
            // The context must be an Activity; a failed cast or setup error is printed by the
            // catch, leaving the earlier, stopped animation in rainAnim.
            owner.rainAnim = new ParticleAnimation((Activity) owner.context, 650,
                    R.drawable.rain, 1300, R.id.weather_animation_background);
            owner.rainAnim.setScaleRange(0.65f, 1.05f);
            owner.rainAnim.setVelocityRange(-0.03f, -0.025f, 0.08f, 0.1f);
            owner.rainAnim.setGravity(0.0013f, 113);
            owner.rainAnim.setInitialRotationRange(20, 21);
            owner.rainAnim.setInitializer(owner.new ThunderInitializer());
            owner.rainAnim.attachTo(owner.sky, 48, 500);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

}
