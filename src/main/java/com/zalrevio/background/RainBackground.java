/*
 * Shows a daytime rain background. With the animation switch at 0 it displays a static image.
 * Otherwise it inflates the rain layout, and RainStarter creates the particle rain after start
 * posts it with a 10 ms delay. running tells that starter whether to proceed. stop clears it,
 * removes pending posts and halts the particles. width and height feed the screen size to the
 * particle animation through resizeAnim and clearSize.
 */
package com.zalrevio.background;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.zalrevio.R;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.SystemUtils;
import com.particle.Particle;
import com.particle.ParticleAnimation;
import com.particle.initializers.ParticleInitializer;

import java.util.Random;

/**
 * 白天雨
 * 
 */
public class RainBackground extends BaseWeatherView {
    /**
     * Null on the static path, since init returns before inflating the layout.
     */
    View sky;

    ParticleAnimation rainAnim;

    Context context;

    /**
     * The no-argument Handler uses the constructing thread's looper, so posted starters run on
     * that thread.
     */
    private Handler handler = new Handler();

    boolean running = false;

    private static final String rainImage = "static_bg_rain.jpg";

    private void init(Context context) {
        this.context = context;
        height = SystemUtils.getScreenHeight(context);
        width = SystemUtils.getScreenWidth(context);
        // 0 chooses the static image; other values choose animation.
        int animationSwitch = PreferenceHelper.getInstance(context).getAnimationSwitch(context);
        if(animationSwitch == 0) {
            bgFileName = rainImage;
            showStaticBackground();
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.bg_anim_rain, this);
        sky = findViewById(R.id.sky);
        setBackgroundResource(R.drawable.bg_rain);
    }

    public RainBackground(Context context) {
        super(context);
        init(context);
    }

    public RainBackground(Context context, AttributeSet attrs) {
        super(context);
        init(context);
    }

    int width;

    int height;

    @Override
    public void resizeAnim() {
        // Does nothing until a starter has created rainAnim; the first size comes from init.
        if (rainAnim != null) {
            height = SystemUtils.getScreenHeight(context);
            width = SystemUtils.getScreenWidth(context);
            rainAnim.setScreenSize(width, height);
        }
    }

    @Override
    public void clearSize() {
        if (rainAnim != null) {
            height = 0;
            width = 0;
            rainAnim.setScreenSize(width, height);
        }
    }

    @Override
    public boolean drawsSurface() {
        return true;
    }

    @Override
    public void setSurfaceDraw(boolean drawSurface) {
        if (rainAnim != null) {
            rainAnim.setPaused(drawSurface);
        }
    }

    @Override
    public void start() {
        running = true;
        handler.postDelayed(new RainStarter(this), 10);
    }

    @Override
    public void stop() {
        running = false;
        // A null token removes every pending callback and message, so a queued starter does not
        // run after stop.
        handler.removeCallbacksAndMessages(null);
        if (rainAnim != null) {
            // Exceptions from stopEmitting or stop are not caught here and reach the caller.
            rainAnim.stopEmitting();
            rainAnim.stop();
        }
    }

    @Override
    public void release() {
        if (staticBitmap != null && !staticBitmap.isRecycled()) {
            if (null != staticImage) {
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

    class RainInitializer implements ParticleInitializer {
        public void initialize(Particle p, Random r) {
            int life = 85;
            // About 12 percent of particles (Math.random() above 0.88) live 85 + 125 = 210 instead
            // of 85. Their scale is raised to 1.0 if below 0.8, so 0.7 becomes 1.0 while 0.9 is
            // kept.
            if (Math.random() > 0.88f) {
                p.scale = p.scale < 0.8 ? 1.f : p.scale;
                life += 125;
            }

            p.setLifetime(life);
        }
    }
}
