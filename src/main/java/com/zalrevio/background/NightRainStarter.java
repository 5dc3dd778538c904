/*
 * Builds the rain particle animation for a NightRainBackground, stopping any earlier one first,
 * and returns at once if the owner is no longer running.
 */
package com.zalrevio.background;

import android.app.Activity;

import com.zalrevio.R;
import com.particle.ParticleAnimation;

class NightRainStarter implements Runnable {
    final NightRainBackground owner;

    NightRainStarter(NightRainBackground background) {
        owner = background;
    }

    public void run() {
        if (!owner.running) {
            return;
        } else {
            try {
                if (owner.rainAnim != null) {
                    // Stopping the old animation before replacing the field keeps a second start
                    // from leaving two animations emitting.
                    owner.rainAnim.stop();
                }
                // Needs an Activity context; a failed cast or any setup error is printed by the
                // catch below.
                owner.rainAnim = new ParticleAnimation((Activity) owner.context, 650,
                        R.drawable.rain, 1300, R.id.weather_animation_background);
                owner.rainAnim.setScreenSize(owner.width, owner.height);
                owner.rainAnim.setScaleRange(0.65f, 1.05f);
                owner.rainAnim.setVelocityRange(-0.03f, -0.025f, 0.08f, 0.1f);
                owner.rainAnim.setGravity(0.0013f, 113);
                owner.rainAnim.setInitialRotationRange(20, 21);
                owner.rainAnim.setInitializer(owner.new NightRainInitializer());
                owner.rainAnim.attachTo(owner.sky, 48, 500);
                owner.running = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
    }
}
