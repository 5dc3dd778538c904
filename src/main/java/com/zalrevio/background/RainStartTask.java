/*
 * When run, restarts the rain particle effect of a RainBackgroundView, but only if that view's
 * animating flag is already set. Any previous effect is stopped. A new ParticleAnimation is then
 * built with the view's screen size, scale, velocity, gravity, rotation and initializer, and
 * attached to its sky view. If building throws, the exception is printed and animating keeps its
 * value.
 */
package com.zalrevio.background;

import android.app.Activity;

import com.particle.ParticleAnimation;
import com.zalrevio.R;

class RainStartTask implements Runnable {
    final RainBackgroundView rainView;

    RainStartTask(RainBackgroundView rainView) {
        this.rainView = rainView;
    }

    @Override
    public void run() {
        if (this.rainView.animating) {
            try {
                if (this.rainView.rainEffect != null) {
                    // The old effect is stopped before its field is overwritten by the new one.
                    this.rainView.rainEffect.stop();
                }
                // The stored context is cast to Activity. Any other context throws
                // ClassCastException, which the catch below prints.
                this.rainView.rainEffect = new ParticleAnimation((Activity) this.rainView.context4, 550, R.drawable.rain, 1300, R.id.weather_animation_background);
                this.rainView.rainEffect.setScreenSize(this.rainView.screenHeight, this.rainView.screenWidth);
                this.rainView.rainEffect.setScaleRange(0.65f, 1.05f);
                this.rainView.rainEffect.setVelocityRange(-0.03f, -0.025f, 0.08f, 0.1f);
                this.rainView.rainEffect.setGravity(0.0013f, 113);
                this.rainView.rainEffect.setInitialRotationRange(20, 21);
                this.rainView.rainEffect.setInitializer(this.rainView.new RainParticleUpdater());
                this.rainView.rainEffect.attachTo(this.rainView.sky, 48, 350);
                this.rainView.animating = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
