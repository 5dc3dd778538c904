/*
 * Shows a night rain background. When the animation switch preference is 0 it shows a static night
 * image. Otherwise it inflates the rain layout with a night drawable, and NightRainStarter builds
 * the particle rain once start posts it after 10 ms. running gates that starter. stop clears
 * running, removes pending posts and halts the particles. width and height carry the screen size
 * into the particle animation; resizeAnim re-reads it and clearSize sets it to zero.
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

public class NightRainBackground extends BaseWeatherView {
    /**
     * Stays null on the static path because init returns before the rain layout is inflated.
     */
    View sky;

    ParticleAnimation rainAnim;

    Context context;

    /**
     * Bound to the looper of the thread that constructs this view, so the starter runs there.
     */
    private Handler handler = new Handler();

    /**
     * NightRainStarter checks this, so a starter that fires after stop does nothing.
     */
    boolean running = false;

    private static final String nightBgImage = "static_bg_rain_night.jpg";

    private void init(Context context) {
        this.context = context;
        height = SystemUtils.getScreenHeight(context);
        width = SystemUtils.getScreenWidth(context);
        // 0 means the static image; any other value means animation.
        int animationSwitch = PreferenceHelper.getInstance(context).getAnimationSwitch(context);
        if(animationSwitch == 0) {
            bgFileName = nightBgImage;
            showStaticBackground();
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.bg_anim_rain, this);
        sky = findViewById(R.id.sky);
        setBackgroundResource(R.drawable.bg_rain_night);
    }

    public NightRainBackground(Context context) {
        super(context);
        init(context);
    }

    public NightRainBackground(Context context, AttributeSet attrs) {
        super(context);
        init(context);
    }

    int width;

    int height;

    @Override
    public void resizeAnim() {
        if (rainAnim != null) {
            height = SystemUtils.getScreenHeight(context);
            width = SystemUtils.getScreenWidth(context);
            rainAnim.setScreenSize(width, height);
        }
    }

    @Override
    public void clearSize() {
        // Zeroes both fields and passes 0 by 0 to the animation; nothing happens if the starter
        // has not yet created rainAnim.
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
        handler.postDelayed(new NightRainStarter(this), 10);
    }

    @Override
    public void stop() {
        running = false;
        // null as the token clears all pending callbacks and messages, so a queued starter never
        // runs after stop.
        handler.removeCallbacksAndMessages(null);
        if (rainAnim != null) {
            try {
                rainAnim.stopEmitting();
                rainAnim.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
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
        return AnimType.NIGHT_ANIM;
    }

    class NightRainInitializer implements ParticleInitializer {
        public void initialize(Particle p, Random r) {
            // Roughly one particle in ten (Math.random() above 0.9) lives 85 + 115 = 200 instead
            // of 85. Its scale is raised to 1.1 if below 0.8, so 0.75 becomes 1.1 and 1.0 stays.
            int life = 85;
            if (Math.random() > 0.9f) {
                p.scale = p.scale < 0.8 ? 1.1f : p.scale;
                life += 115;
            }

            p.setLifetime(life);
        }
    }
}
