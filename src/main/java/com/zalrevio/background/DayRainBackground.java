/*
 * Shows a daytime overcast rain background. When the animation switch preference is 0 it falls
 * back to a static image. Otherwise it inflates the rain layout, and DayRainStarter later builds
 * the particle rain. start sets running and posts that starter through the handler after 10 ms.
 * stop clears running, drops pending posts and halts the particles. width and height hold the
 * screen size handed to the particle animation, which resizeAnim refreshes and clearSize zeroes.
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
 * 白天阴雨
 * 
 */
public class DayRainBackground extends BaseWeatherView {
    /**
     * Container the particle animation attaches to; stays null on the static path because init
     * returns before the layout is inflated.
     */
    View sky;

    ParticleAnimation rainAnim;

    Context context;

    /**
     * Created with no looper argument, so starter posts run on the thread that constructed this
     * view.
     */
    private Handler handler = new Handler();

    /**
     * Read by DayRainStarter; a post that fires after stop sees false and builds nothing.
     */
    boolean running = false;

    private static final String thunderImage = "static_bg_thunder.jpg";

    private void init(Context context) {
        this.context = context;
        height = SystemUtils.getScreenHeight(context);
        width = SystemUtils.getScreenWidth(context);
        // 0 selects the static image path; any other value takes the animated path.
        int animationSwitch = PreferenceHelper.getInstance(context).getAnimationSwitch(context);
        if(animationSwitch == 0) {
            bgFileName = thunderImage;
            showStaticBackground();
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.bg_anim_rain, this);
        sky = findViewById(R.id.sky);
        setBackgroundResource(R.drawable.bg_heavy_rain);
    }

    public DayRainBackground(Context context) {
        super(context);
        init(context);
    }

    public DayRainBackground(Context context, AttributeSet attrs) {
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
        handler.postDelayed(new DayRainStarter(this), 10);
    }

    @Override
    public void stop() {
        running = false;
        // Passing null removes every pending callback and message on this handler, including a
        // starter that has not run yet.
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
        return AnimType.DAY_ANIM;
    }

    class DayRainInitializer implements ParticleInitializer {
        public void initialize(Particle p, Random r) {
            // About one particle in ten (Math.random() above 0.9) gets lifetime 85 + 115 = 200
            // instead of 85. Its scale is lifted to 1.1 if it was below 0.8, so 0.7 becomes 1.1
            // while 0.9 is kept.
            int life = 85;
            if (Math.random() > 0.9f) {
                p.scale = p.scale < 0.8 ? 1.1f : p.scale;
                life += 115;
            }

            p.setLifetime(life);
        }
    }
}
