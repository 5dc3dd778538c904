/*
 * A loading indicator that turns the header image as the user pulls and spins it while refreshing.
 * During a pull, applyRotation maps the pull scale to an angle and applies it through an image
 * matrix pivoted at the drawable's centre; initDrawableSize must set that pivot first. During a
 * refresh, startRotateAnimation runs a RotateAnimation that repeats until stopRotateAnimation
 * clears it.
 */
package com.zalrevio.pulltorefresh.library.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zalrevio.R;

public class RotateLoadingLayout extends LoadingLayout {

    static final int ANIMATION_DURATION = 3000;

    private final Animation rotateAnimation;
    private final Matrix rotateMatrix;
    private final boolean isSimpleRotation;
    private float pivotX;
    private float pivotY;

    public RotateLoadingLayout(Context context, com.zalrevio.pulltorefresh.library.PullToRefreshBase.Mode mode, com.zalrevio.pulltorefresh.library.PullToRefreshBase.ScrollDirection scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);

        // styled attribute at index 15 selects the simple rotation
        isSimpleRotation = attrs.getBoolean(15, true);

        // setImageMatrix only takes effect when the scale type is MATRIX.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        rotateMatrix = new Matrix();
        imageView.setImageMatrix(rotateMatrix);

        // Two full turns, 0 to 720 degrees, about the view's own centre (0.5 of its width and
        // height). With the 3000 ms duration this is 240 degrees per second.
        rotateAnimation = new RotateAnimation(0f, 720f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(interpolator);
        rotateAnimation.setDuration(ANIMATION_DURATION);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }

    @Override
    public void initDrawableSize(Drawable drawable) {
        if (null != drawable) {
            // The pivot is half the intrinsic size, rounded. A 48x48 drawable gives 24,24. A null
            // drawable keeps the previous pivot, which starts at 0,0.
            pivotX = Math.round(drawable.getIntrinsicWidth() / 2f);
            pivotY = Math.round(drawable.getIntrinsicHeight() / 2f);
        }
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.weather_sun;
    }

    @Override
    protected void onPullEnd() {
    }

    @Override
    protected void onRefreshStart() {
    }

    @Override
    protected void applyRotation(float scale) {
        float angle;
        if (isSimpleRotation) {
            // Simple mode is linear: scale 0.5 gives 45 degrees, and scale 1 gives 90.
            angle = scale * 90f;
        } else {
            // Otherwise nothing turns until scale 0.5, then the angle climbs to 180 at scale 1.
            // For example, scale 0.75 gives 270 - 180 = 90. The result is clamped to the range 0
            // to 180.
            angle = Math.max(0f, Math.min(180f, (scale * 360f) - 180f));
        }
        rotateMatrix.setRotate(angle, pivotX, pivotY);
        imageView.setImageMatrix(rotateMatrix);
    }

    @Override
    protected void startRotateAnimation() {
        imageView.startAnimation(rotateAnimation);
    }

    @Override
    protected void stopRotateAnimation() {
        imageView.clearAnimation();
    }

    private void resetMatrix() {
        if (null != rotateMatrix) {
            rotateMatrix.reset();
            imageView.setImageMatrix(rotateMatrix);
        }
    }

}
