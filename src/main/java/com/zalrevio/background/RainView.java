/*
 * Shows a rain background. With the animation preference at 0 it displays a static image;
 * otherwise it inflates a layout holding a sky view and sets a rain drawable. start marks the view
 * running and posts a RainViewStarter on the view's own handler after 10 ms. stop clears running,
 * drops every pending callback and stops the particle effect. Resize, clear and pause calls reach
 * rainAnimation only once it exists.
 */
package com.zalrevio.background;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.particle.Particle;
import com.particle.ParticleAnimation;
import com.particle.initializer.ParticleInitializer;
import com.zalrevio.R;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.SystemUtils;

import java.util.Random;

public class RainView extends BaseWeatherView {

    private static final String BG_IMAGE = "static_bg_rain.jpg";
    ParticleAnimation rainAnimation;
    View skyView;
    int screenHeight;
    int screenWidth;

    Context context2;

    /**
     * Set by start and cleared by stop. Code in the same package can read it.
     */
    boolean running = false;

    private Handler handler2 = new Handler();


    public RainView(Context context) {
        super(context);
        init(context);
    }

    public RainView(Context context, AttributeSet attrs) {
        super(context);
        init(context);
    }


    private void init(Context context) {
        this.context2 = context;
        screenHeight = SystemUtils.getScreenHeight(context2);
        screenWidth = SystemUtils.getScreenWidth(context2);

        int animSetting = PreferenceHelper.getInstance(context2).getAnimationSwitch(context2);
        if (animSetting == 0) {
            bgFileName = BG_IMAGE;
            showStaticBackground();
        } else {
            LayoutInflater.from(context2).inflate(R.layout.bg_anim_rain, this);
            skyView = findViewById(R.id.sky);
            this.setBackgroundResource(R.drawable.bg_rain);
        }

    }

    @Override
    public void start() {
        running = true;
        // The starter runs 10 ms later from the handler's queue, not during start itself.
        handler2.postDelayed(new RainViewStarter(this), 10);
    }

    @Override
    public void stop() {
        running = false;

        // Passing null removes every callback and message, so a starter posted just before stop
        // never runs.
        handler2.removeCallbacksAndMessages(null);
        if (rainAnimation != null) {
            try {
                rainAnimation.stopEmitting();
                rainAnimation.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    @Override
    public void release() {
        if (staticBitmap != null && !staticBitmap.isRecycled()) {
            if (staticImage != null) {
                staticImage.setImageDrawable(null);
            }
            staticBitmap.recycle();
            staticBitmap = null;
        }

    }


    @Override
    public AnimType getAnimType() {
        return AnimType.DAY_ANIM;
    }

    @Override
    public void resizeAnim() {
        // Reads the current screen size and hands it to the effect. Does nothing before the effect
        // exists.
        if (rainAnimation != null) {
            screenHeight = SystemUtils.getScreenHeight(context2);
            screenWidth = SystemUtils.getScreenWidth(context2);
            rainAnimation.setScreenSize(screenWidth, screenHeight);
        }
    }

    @Override
    public void clearSize() {
        // Zeroes both the stored and the effect sizes; resizeAnim restores them from the screen.
        if (rainAnimation != null) {
            screenHeight = 0;
            screenWidth = 0;
            rainAnimation.setScreenSize(screenWidth, screenHeight);
        }
    }

    @Override
    public void setSurfaceDraw(boolean draw) {
        if (rainAnimation != null) {
            // The flag is passed straight through, so true pauses the effect.
            rainAnimation.setPaused(draw);
        }
    }

    @Override
    public boolean drawsSurface() {
        return true;
    }

    /**
     * About one particle in ten, when Math.random exceeds 0.9, gets lifetime 200 and scale 1.1 if
     * its scale was below 0.8. The rest get lifetime 80.
     */
    class RainDropInitializer implements ParticleInitializer {


        @Override
        public void init(Particle p, Random r) {
            double scaleRandom = Math.random();
            int durationMod = 0;
            if (scaleRandom > .9f) {
                p.scale = p.scale < .8 ? 1.1f : p.scale;
                durationMod = 200;
            } else {
                durationMod = 80;
            }

            p.setLifetime(durationMod);


        }
    }


}
