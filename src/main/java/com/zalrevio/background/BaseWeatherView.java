/*
 * Shared base for full-screen weather backgrounds. Each subclass supplies start, stop, release and
 * its AnimType, and this class uses the animation preference to decide whether to run the
 * animation or show one static picture. applyState reads the preference and either fades the view
 * in and calls start, or calls showStaticBackground. stopPlaying either calls stop at once or runs
 * a fade-out whose end listener stops the view. The drawing overrides drop exceptions so they do
 * not propagate, and the remaining hooks are empty defaults for subclasses that draw on a surface.
 */
package com.zalrevio.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrevio.tools.BitmapLoader;
import com.zalrevio.tools.PreferenceHelper;

import java.io.File;

public abstract class BaseWeatherView extends RelativeLayout {
    public static final String BG_RES_URL = "http://app.example/daohang/widgetTheme/res/bg_res_3.zip";
    public static final String BG_RES_NAME = "bg_res_3";

    /**
     * Length in milliseconds of the fade-out in stopPlaying. The fade-in in applyState uses its
     * own 500 ms.
     */
    protected final int fadeDuration = 400;
    /**
     * Relative folder passed to BitmapLoader with each image name. It ends in File.separator, so
     * on Android it reads bg_res/.
     */
    public String bgResDir = "bg_res" + File.separator;
    public ImageView staticImage;
    public Bitmap staticBitmap;
    /**
     * Image name that showStaticBackground loads. Subclasses set it before calling that method.
     */
    public String bgFileName;
    public Context context;


    private int type;
    /**
     * Created on the first fading stop and reused afterwards, so its end listener is attached only
     * once.
     */
    private Animation fadeAnimation;


    private Handler handler = new Handler();

    public enum AnimType {NIGHT_ANIM, DAY_ANIM, ALL_ANIM}

    public abstract void stop();

    public abstract void start();

    public abstract void release();

    public abstract AnimType getAnimType();

    public BaseWeatherView(Context context) {
        super(context);
        init(context);
    }

    public BaseWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseWeatherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors share this, and it makes the view fill its parent.
     */
    private void init(Context context) {
        this.context = context;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Any exception thrown while drawing the children is dropped and not rethrown. draw and
        // onDraw below do the same.
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
        }

    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
        }
    }

    /**
     * Picks the mode from the animation preference: 2 runs the animation, 0 shows the static
     * image, and any other value does nothing. When init is true, the view also fades in from
     * transparent over 500 ms, started just before start is called.
     */
    public void applyState(boolean init) {
        int animSetting = PreferenceHelper.getInstance(context).getAnimationSwitch(context);
        if (animSetting == 2) {
            if (init) {
                Animation animation = null;
                if (animation == null) {
                    animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(500);
                }
                this.startAnimation(animation);
            }

            start();
        } else if (animSetting == 0) {
            showStaticBackground();
        }
    }

    /**
     * With fadeOut, the view fades to transparent over fadeDuration and AnimationEndListener calls
     * stop. Without it, stop runs immediately.
     */
    public void stopPlaying(boolean fadeOut) {
        if (fadeOut) {
            if (fadeAnimation == null) {
                fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
                fadeAnimation.setDuration(fadeDuration);
                fadeAnimation.setInterpolator(new LinearInterpolator());
                fadeAnimation.setAnimationListener(new AnimationEndListener(this));
            }
            // onFadeOutStart runs as the fade starts; AnimationEndListener stops the view at its end.
            this.startAnimation(fadeAnimation);
            onFadeOutStart();
        } else {
            stop();
        }

    }

    /**
     * Empty hook called right after the fade-out begins, for subclasses to override.
     */
    public void onFadeOutStart() {

    }

    /**
     * False here. RainView and ThunderView return true and also override setSurfaceDraw to pause
     * their particle effect.
     */
    public boolean drawsSurface() {
        return false;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The stretched ImageView is added only once, and the bitmap loads only while staticBitmap is
     * null. Repeated calls therefore neither stack views nor reload. After a subclass's release
     * nulls staticBitmap, the next call loads it again.
     */
    public void showStaticBackground() {
        if (staticImage == null) {
            staticImage = new ImageView(context);
            staticImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            staticImage.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(staticImage);
        }
        if (staticBitmap == null) {
            staticBitmap = BitmapLoader.loadBitmap(bgFileName, bgResDir, context);
            staticImage.setImageBitmap(staticBitmap);
        }

    }


    public void resizeAnim() {

    }

    public void clearSize() {

    }

    public int getType() {
        return type;
    }

    public void setSurfaceDraw(boolean draw) {

    }

}
