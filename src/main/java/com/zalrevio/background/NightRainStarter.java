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
        // Skips the setup if stop() ran after the starter was posted.
        if (!owner.running) {
            return;
        } else {
            try {
                // Releases the previous animation so that emitters do not pile up.
                if (owner.rainAnim != null) {
                    owner.rainAnim.release();
                }
                owner.rainAnim = new ParticleAnimation((Activity) owner.context, 650,
                        R.drawable.rain, 1300, R.id.weather_animation_background);
                // Bounds come from the owner and may be 0×0 after clearSize().
                owner.rainAnim.setBounds(owner.width, owner.height);
                owner.rainAnim.setScale(0.65f, 1.05f);
                owner.rainAnim.setArea(-0.03f, -0.025f, 0.08f, 0.1f);
                owner.rainAnim.setEmission(0.0013f, 113);
                owner.rainAnim.setSize(20, 21);
                owner.rainAnim.addInitializer(owner.new NightRainInitializer());
                owner.rainAnim.play(owner.sky, 48, 500);
                owner.running = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
    }
}
