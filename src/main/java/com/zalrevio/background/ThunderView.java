/*
 * Shows a thunderstorm background of seven cloud and lightning image views, each with its own XML
 * animation, over a thunderstorm drawable. With the animation preference at 0, the constructor
 * only shows a static image; otherwise it inflates the layout and finds the image views. start
 * loads animations and bitmaps once, sends MSG_LIGHTNING to RefreshHandler after one second, and
 * posts a ThunderStarter after 10 ms. stop removes both, cancels the animations and stops any
 * particle effect. release recycles every bitmap.
 */
package com.zalrevio.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.particle.Particle;
import com.particle.ParticleAnimation;
import com.particle.initializer.ParticleInitializer;
import com.zalrevio.R;
import com.zalrevio.tools.BitmapLoader;
import com.zalrevio.tools.PreferenceHelper;

import java.util.Random;

public class ThunderView extends BaseWeatherView {
    /**
     * What code is sent to RefreshHandler. stop removes pending messages by this same value.
     */
    private static final int MSG_LIGHTNING = 1;
    private static final String BG_IMAGE = "static_bg_thunder.jpg";
    private static final String CLOUD_WHITE_IMAGE = "thunder_cloud_white.png";
    private static final String LITTLE_CLOUD_WHITE_IMAGE = "thunder_little_cloud_white.png";
    private static final String LIGHTNING1_IMAGE = "thunder_lightning1.png";
    private static final String LIGHTNING3_IMAGE = "thunder_lightning3.png";
    private static final String LIGHTNING4_IMAGE = "thunder_lightning4.png";
    private static final String CLOUD_NORMAL_IMAGE = "thunder_cloud_normal.png";
    private static final String LITTLE_CLOUD_NORMAL_IMAGE = "thunder_little_cloud_normal.png";

    /**
     * Set in the constructor and used for preferences, inflation, animation loading and bitmap
     * loading.
     */
    Context context3;
    private ImageView cloudWhiteView;
    private ImageView littleCloudWhiteView;
    private ImageView lightning1View;
    private ImageView lightning3View;
    private ImageView lightning4View;
    private ImageView littleCloudNormalView;
    private ImageView cloudNormalView;
    private Bitmap cloudWhiteBitmap;
    private Bitmap littleCloudWhiteBitmap;
    private Bitmap lightning1Bitmap;
    private Bitmap lightning3Bitmap;
    private Bitmap lightning4Bitmap;
    private Bitmap littleCloudNormalBitmap;
    private Bitmap cloudNormalBitmap;

    private Animation cloudWhiteAnim;
    private Animation littleCloudWhiteAnim;
    private Animation lightning1Anim;
    private Animation lightning3Anim;
    private Animation lightning4Anim;

    private Animation cloudNormalAnim;
    private Animation littleCloudNormalAnim;
    /**
     * True between start and stop, so repeated start calls do not queue extra messages or tasks.
     */
    private boolean started = false;

    /**
     * Created during field initialisation, before the constructor body runs, with a reference to
     * this view.
     */
    Handler handler3 = new RefreshHandler(this);
    private Runnable flashTask;
    ParticleAnimation particleAnim;
    View sky;

    public ThunderView(Context context) {
        // Passes null attributes so both constructors share the mode choice.
        this(context, null);
    }

    public ThunderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context3 = context;
        int animSetting = PreferenceHelper.getInstance(context3).getAnimationSwitch(context3);

        // In static mode the layout is not inflated and all seven image views stay null.
        // applyState does not call start when the setting is 0.
        if (animSetting == 0) {
            bgFileName = BG_IMAGE;
            showStaticBackground();
        } else {
            LayoutInflater.from(context3).inflate(R.layout.bg_anim_thunder, this);
            setBackgroundResource(R.drawable.bg_thunder_rain);
            sky = findViewById(R.id.sky);
            cloudNormalView = (ImageView) findViewById(R.id.thunder_cloud_normal);
            cloudWhiteView = (ImageView) findViewById(R.id.thunder_cloud_white);
            littleCloudNormalView = (ImageView) findViewById(R.id.thunder_little_cloud_normal);
            littleCloudWhiteView = (ImageView) findViewById(R.id.thunder_little_cloud_white);
            lightning1View = (ImageView) findViewById(R.id.thunder_lightning1);
            lightning3View = (ImageView) findViewById(R.id.thunder_lightning3);
            lightning4View = (ImageView) findViewById(R.id.thunder_lightning4);


        }
    }

    /**
     * Keyed on lightning1Bitmap alone: all seven bitmaps load and are set together only while it
     * is null. A restart therefore reuses them, and a start after release reloads them. An
     * exception, such as from a null image view, is printed and leaves the remaining views without
     * images.
     */
    private void loadBitmaps() {
        try {
            if (lightning1Bitmap == null) {
                lightning1Bitmap = BitmapLoader.loadBitmap(LIGHTNING1_IMAGE, bgResDir, context3);
                lightning3Bitmap = BitmapLoader.loadBitmap(LIGHTNING3_IMAGE, bgResDir, context3);
                lightning4Bitmap = BitmapLoader.loadBitmap(LIGHTNING4_IMAGE, bgResDir, context3);
                cloudNormalBitmap = BitmapLoader.loadBitmap(CLOUD_NORMAL_IMAGE, bgResDir, context3);
                cloudWhiteBitmap = BitmapLoader.loadBitmap(CLOUD_WHITE_IMAGE, bgResDir, context3);
                littleCloudNormalBitmap = BitmapLoader.loadBitmap(LITTLE_CLOUD_NORMAL_IMAGE, bgResDir, context3);
                littleCloudWhiteBitmap = BitmapLoader.loadBitmap(LITTLE_CLOUD_WHITE_IMAGE, bgResDir, context3);
                lightning1View.setImageBitmap(lightning1Bitmap);
                lightning3View.setImageBitmap(lightning3Bitmap);
                lightning4View.setImageBitmap(lightning4Bitmap);
                cloudNormalView.setImageBitmap(cloudNormalBitmap);
                cloudWhiteView.setImageBitmap(cloudWhiteBitmap);
                littleCloudNormalView.setImageBitmap(littleCloudNormalBitmap);
                littleCloudWhiteView.setImageBitmap(littleCloudWhiteBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void start() {
        // Only the first call after construction or after stop does anything.
        if (!started) {
            started = true;
            loadAnimations();
            loadBitmaps();
            // Created once and reused, so stop can remove this same instance with removeCallbacks.
            if (flashTask == null) {
                flashTask = new ThunderStarter(this);
            }
            // The ThunderStarter runs first, after 10 ms. The first MSG_LIGHTNING follows at 1000
            // ms.
            handler3.sendEmptyMessageDelayed(MSG_LIGHTNING, 1000);
            handler3.postDelayed(flashTask, 10);
        }
    }

    @Override
    public void stop() {
        // The pending message and task are removed first, so neither runs after stop.
        handler3.removeMessages(MSG_LIGHTNING);
        handler3.removeCallbacks(flashTask);
        cancelAnimations();
        if (particleAnim != null) {
            try {
                particleAnim.stopEmitting();
                particleAnim.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Cleared last. The next start then queues the message and task again but reuses the
        // animations and bitmaps already loaded.
        started = false;
    }

    /**
     * Starts all seven view animations together. If any view or animation is null, the exception
     * is printed and the views after it stay unanimated.
     */
    final void startAnimations() {
        try {
            cloudNormalView.startAnimation(cloudNormalAnim);
            cloudWhiteView.startAnimation(cloudWhiteAnim);

            littleCloudNormalView.startAnimation(littleCloudNormalAnim);
            littleCloudWhiteView.startAnimation(littleCloudWhiteAnim);
            lightning1View.startAnimation(lightning1Anim);
            lightning3View.startAnimation(lightning3Anim);
            lightning4View.startAnimation(lightning4Anim);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Each animation is checked for null, since stop can run before start has loaded any.
     */
    private void cancelAnimations() {
        if (cloudNormalAnim != null) {
            cloudNormalAnim.cancel();
        }
        if (cloudWhiteAnim != null) {
            cloudWhiteAnim.cancel();
        }
        if (littleCloudNormalAnim != null) {
            littleCloudNormalAnim.cancel();
        }
        if (littleCloudWhiteAnim != null) {
            littleCloudWhiteAnim.cancel();
        }
        if (lightning1Anim != null) {
            lightning1Anim.cancel();
        }
        if (lightning3Anim != null) {
            lightning3Anim.cancel();
        }
        if (lightning4Anim != null) {
            lightning4Anim.cancel();
        }
    }

    /**
     * Each animation loads only once. Fill-after keeps the white cloud and the three lightning
     * images at their end state when their animations finish. The normal and small clouds return
     * to their start state.
     */
    private void loadAnimations() {
        if (cloudNormalAnim == null) {
            cloudNormalAnim = AnimationUtils.loadAnimation(context3, R.anim.thunder_cloud_normal_anim);
            cloudNormalAnim.setFillAfter(false);
        }
        if (cloudWhiteAnim == null) {
            cloudWhiteAnim = AnimationUtils.loadAnimation(context3, R.anim.thunder_cloud_white_anim);
            cloudWhiteAnim.setFillAfter(true);
        }
        if (littleCloudNormalAnim == null) {
            littleCloudNormalAnim = AnimationUtils.loadAnimation(context3, R.anim.thunder_little_cloud_normal_anim);
            littleCloudNormalAnim.setFillAfter(false);
        }
        if (littleCloudWhiteAnim == null) {
            littleCloudWhiteAnim = AnimationUtils.loadAnimation(context3, R.anim.thunder_little_cloud_white_anim);
            littleCloudWhiteAnim.setFillAfter(false);
        }
        if (lightning1Anim == null) {
            lightning1Anim = AnimationUtils.loadAnimation(context3, R.anim.thunder_lightning1_anim);
            lightning1Anim.setFillAfter(true);
        }
        if (lightning3Anim == null) {
            lightning3Anim = AnimationUtils.loadAnimation(context3, R.anim.thunder_lightning3_anim);
            lightning3Anim.setFillAfter(true);
        }
        if (lightning4Anim == null) {
            lightning4Anim = AnimationUtils.loadAnimation(context3, R.anim.thunder_lightning4_anim);
            lightning4Anim.setFillAfter(true);
        }
    }

    @Override
    public void release() {
        // Each bitmap is recycled unless already recycled, then nulled. This makes release
        // repeatable and lets a later start reload through loadBitmaps.
        if (lightning1Bitmap != null) {
            if (!lightning1Bitmap.isRecycled()) {
                lightning1Bitmap.recycle();
            }
            lightning1Bitmap = null;
        }
        if (lightning3Bitmap != null) {
            if (!lightning3Bitmap.isRecycled()) {
                lightning3Bitmap.recycle();
            }
            lightning3Bitmap = null;
        }
        if (lightning4Bitmap != null) {
            if (!lightning4Bitmap.isRecycled()) {
                lightning4Bitmap.recycle();
            }
            lightning4Bitmap = null;
        }

        if (cloudNormalBitmap != null) {
            if (!cloudNormalBitmap.isRecycled()) {
                cloudNormalBitmap.recycle();
            }
            cloudNormalBitmap = null;
        }
        if (cloudWhiteBitmap != null) {
            if (!cloudWhiteBitmap.isRecycled()) {
                cloudWhiteBitmap.recycle();
            }
            cloudWhiteBitmap = null;
        }
        if (littleCloudNormalBitmap != null) {
            if (!littleCloudNormalBitmap.isRecycled()) {
                littleCloudNormalBitmap.recycle();
            }
            littleCloudNormalBitmap = null;
        }
        if (littleCloudWhiteBitmap != null) {
            if (!littleCloudWhiteBitmap.isRecycled()) {
                littleCloudWhiteBitmap.recycle();
            }
            littleCloudWhiteBitmap = null;
        }

        // The static image is detached first, so the view no longer draws the bitmap that is then
        // recycled.
        if (staticBitmap != null && !staticBitmap.isRecycled()) {
            if (staticImage != null) {
                staticImage.setImageDrawable(null);
            }
            staticBitmap.recycle();
            staticBitmap = null;
        }
    }

    @Override
    public boolean drawsSurface() {
        return true;
    }

    @Override
    public void setSurfaceDraw(boolean draw) {
        // The flag goes straight to setPaused, so true pauses the particle effect. Each change is
        // logged at error level. Nothing happens before particleAnim exists.
        if (particleAnim != null) {
            particleAnim.setPaused(draw);
            Log.e("WeatherView", "雷雨 setSurfaceDraw:" + draw);
        }
    }

    @Override
    public AnimType getAnimType() {
        return AnimType.DAY_ANIM;
    }

    /**
     * About one particle in ten gets lifetime 200 and, if its scale is under 0.8, scale 1.1. The
     * rest get lifetime 85, slightly longer than the 80 in RainView.
     */
    class ThunderDropInitializer implements ParticleInitializer {

        @Override
        public void init(Particle p, Random r) {
            double scaleRandom = Math.random();

            int durationMod = 0;
            if (scaleRandom > .9f) {
                p.scale = p.scale < .8 ? 1.1f : p.scale;
                durationMod = 200;
            } else {
                durationMod = 85;
            }
            p.setLifetime(durationMod);
        }
    }

}
