/*
 * Draws a cloudy-night background. When animation is enabled, it scrolls two copies of one cloud
 * image to the right on a background thread and paints them over the children in dispatchDraw.
 * setupBackground either shows the static picture, or sets the background drawable and derives the
 * step delay from density. start loads bitmaps and positions on first use and launches the thread,
 * which stop ends by clearing running. The thread changes offsetX1 and offsetX2 and calls
 * postInvalidate, while the UI thread reads the offsets and bitmaps to draw.
 */
package com.zalrevio.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zalrevio.R;
import com.zalrevio.tools.BitmapLoader;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.SystemUtils;

public class NightCloudView extends BaseWeatherView implements Runnable {

    public static final String CLOUD_IMAGE = "night_cloud.png";
    /**
     * Milliseconds the thread sleeps between one-pixel steps. The field is static, so
     * setupBackground in any instance sets it for all of them.
     */
    private static int NOMAL_STEP_SPACE = 50;
    private Bitmap cloudBitmap1;
    private Bitmap cloudBitmap2;
    private int offsetX1 = 0;
    private int offsetX2 = 0;
    private int cloudWidth1 = 0;
    private int cloudWidth2 = 0;
    private int screenWidth;
    private float density;
    private Thread animThread;
    private boolean running = false;

    public NightCloudView(Context context) {
        super(context);
        setupBackground();
    }

    public NightCloudView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupBackground();
    }

    public NightCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBackground();
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        try {
            if (cloudBitmap1 != null) {
                // Both clouds share one vertical position, 100 dp below the top.
                canvas.drawBitmap(cloudBitmap1, offsetX1, density * 100, null);
                canvas.drawBitmap(cloudBitmap2, offsetX2, density * 100, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void setupBackground() {
        int animSetting = PreferenceHelper.getInstance(context).getAnimationSwitch(context);
        if (animSetting == 0) {
            bgFileName = "static_bg_cloudy_night.jpg";
            showStaticBackground();
        } else {
            setBackgroundResource(R.drawable.bg_cloudy_night);
            density = SystemUtils.getDisplayMetrics(getContext()).density;
            // The check avoids dividing by zero. Density 3.0 gives (int)(150 / 3.0) = 50 ms per
            // step, and density 2.0 gives 75 ms.
            if (density > 0f) {
                NOMAL_STEP_SPACE = (int) (150f / density);
            }
        }
    }

    /**
     * Loads bitmaps and starting positions only while cloudBitmap1 is null, so a restart keeps the
     * clouds where they were. After release nulls the bitmaps, they are loaded again.
     */
    private void init(Context context) {
        try {
            if (cloudBitmap1 == null) {
                cloudBitmap1 = BitmapLoader.loadBitmap(CLOUD_IMAGE, bgResDir, context);
                cloudBitmap2 = BitmapLoader.loadBitmap(CLOUD_IMAGE, bgResDir, context);
                screenWidth = SystemUtils.getScreenWidth(context);

                cloudWidth1 = cloudBitmap1.getWidth();
                cloudWidth2 = cloudBitmap2.getWidth();

                // With screenWidth 1080 and a cloud 400 px wide, cloud 1 starts at 216 and cloud 2
                // at 216 + 400 + 270 = 886.
                offsetX1 = screenWidth / 5;
                offsetX2 = screenWidth / 5 + cloudWidth1 + screenWidth / 4;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void start() {
        int animSetting = PreferenceHelper.getInstance(context).getAnimationSwitch(context);
        if (animSetting == 2) {
            init(context);
            // The running flag stops a second start from launching another thread while one is
            // already moving the clouds.
            if (!running) {
                running = true;
                animThread = new Thread(this);
                animThread.start();
            }
        }
    }

    @Override
    public void stop() {
        running = false;
    }

    private boolean nearlyEqual(float a, float b) {
        return Math.abs(a - b) < 0.1f;
    }

    @Override
    public void run() {
        try {
            while (running) {
                offsetX1++;
                offsetX2++;
                // A cloud that passes the right edge restarts just off the left edge, fully
                // hidden.
                if (offsetX1 > screenWidth) {
                    offsetX1 = -cloudWidth1;
                }
                if (offsetX2 > screenWidth) {
                    offsetX2 = -cloudWidth2;
                }

                // hold a wrapped cloud off-screen until the other one has moved far enough
                if (offsetX1 <= 1 - cloudWidth1 && offsetX2 < screenWidth / 4) {
                    // With screenWidth 1080, cloud 1 stays pinned at -cloudWidth1 while cloud 2 is
                    // still left of 270, so the two never re-enter together.
                    offsetX1 = -cloudWidth1;
                }
                if (offsetX2 <= 1 - cloudWidth2 && offsetX1 < screenWidth / 4) {
                    offsetX2 = -cloudWidth2;
                }
                postInvalidate();
                try {
                    // The sleep sets the speed: one pixel per NOMAL_STEP_SPACE ms, so at 50 ms a
                    // cloud crosses 1080 px in about 54 s.
                    Thread.sleep(NOMAL_STEP_SPACE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void release() {
        // Each bitmap is recycled only if it isn't already, then nulled, so release can be
        // repeated. Nulling cloudBitmap1 makes dispatchDraw skip the clouds and makes init reload
        // them.
        if (cloudBitmap1 != null && !cloudBitmap1.isRecycled()) {
            cloudBitmap1.recycle();
            cloudBitmap1 = null;
        }
        if (cloudBitmap2 != null && !cloudBitmap2.isRecycled()) {
            cloudBitmap2.recycle();
            cloudBitmap2 = null;
        }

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
        return AnimType.NIGHT_ANIM;
    }
}
