/*
 * Renders a CompoundButton as a track and thumb whose position and colour both follow one float,
 * mProgress. The constructor reads colours, margin and duration from XML, then sets mProgress from
 * the inherited checked state. setChecked animates mProgress towards 0 or 1 with a ValueAnimator
 * that redraws on every frame. onDraw blends the track colour from back to tint and slides the
 * thumb by the same amount.
 */
package com.zalrevio.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.zalrevio.R;
import com.zalrevio.tools.DensityUtils;

/**
 * An on/off switch drawn as a rounded track with a round thumb that slides across. A tap toggles
 * it through CompoundButton; setChecked animates the thumb, the Immediately forms jump, and
 * setCheckedImmediatelyNoEvent changes the state without calling the listener. As in any
 * CompoundButton, a set made from inside the listener does not call the listener again.
 */
public class SwitchButton extends CompoundButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * The three colours, the gap between thumb and track edge in pixels, and the animation length
     * in milliseconds; all are fixed after construction.
     */
    private int mThumbColor, mBackColor, mTintColor, mThumbMargin, mDuration;
    // 0 = thumb at the off (left) end, 1 = at the on (right) end.
    private float mProgress;
    private ValueAnimator mAnimator;
    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        mThumbColor = ta.getColor(R.styleable.SwitchButton_kswThumbColor, Color.WHITE);
        mBackColor = ta.getColor(R.styleable.SwitchButton_kswBackColor, Color.parseColor("#dddddd"));
        mTintColor = ta.getColor(R.styleable.SwitchButton_kswTintColor, Color.parseColor("#3097fd"));
        mThumbMargin = ta.getDimensionPixelSize(R.styleable.SwitchButton_kswThumbMargin, DensityUtils.dp2px(context, 2f));
        mDuration = ta.getInt(R.styleable.SwitchButton_kswAnimationDuration, 200);
        ta.recycle();
        setClickable(true);
        setFocusable(true);
        setButtonDrawable(null);
        // The XML checked state was applied by the superclass before the fields were ready, so the
        // thumb is placed here, without animation.
        mProgress = isChecked() ? 1 : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(DensityUtils.dp2px(getContext(), 48f), widthMeasureSpec),
                resolveSize(DensityUtils.dp2px(getContext(), 28f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        // The track is at most 1.6 times as wide as it is tall, and it is centred vertically. At
        // 48 by 28 px with no padding, h = min(28, 30) = 28. With the default margin the thumb
        // radius is 14 - 2 = 12, and its centre runs from 14 to 34.
        float h = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(), w / 1.6f);
        float left = getPaddingLeft();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2;
        mRect.set(left, top, left + w, top + h);
        mPaint.setColor(blend(mBackColor, mTintColor, mProgress));
        canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
        float r = h / 2 - mThumbMargin;
        float cx = left + h / 2 + (w - h) * mProgress;
        mPaint.setColor(mThumbColor);
        canvas.drawCircle(cx, top + h / 2, r, mPaint);
    }

    private static int blend(int from, int to, float f) {
        // Interpolates each channel on its own; halfway from red 0 to red 200 gives 100.
        return Color.argb((int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // CompoundButton's constructor calls this before the fields exist.
        if (mPaint == null) {
            return;
        }
        if (mAnimator != null) {
            // Cancelling first lets the new animation start from wherever the running one left
            // mProgress, so quick toggles reverse smoothly.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mProgress, checked ? 1 : 0);
        mAnimator.setDuration(mDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void setCheckedImmediately(boolean checked) {
        // setChecked still starts an animator, which is cancelled at once before the final
        // position is set directly.
        setChecked(checked);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mProgress = checked ? 1 : 0;
        invalidate();
    }

    public void setCheckedImmediatelyNoEvent(boolean checked) {
        // Only the superclass listener is cleared; mListener keeps the caller's listener so it can
        // be put back afterwards.
        super.setOnCheckedChangeListener(null);
        setCheckedImmediately(checked);
        super.setOnCheckedChangeListener(mListener);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        mListener = listener;
    }
}
