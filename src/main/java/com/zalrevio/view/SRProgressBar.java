/*
 * Draws a progress strip by filling a rectangle from the left edge to the stored percentage of the
 * width; setProgress clamps the value and redraws.
 */
package com.zalrevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalrevio.tools.DensityUtils;

/**
 * The thin page-load bar of the web pages: it fills from the left to the progress, 0 to 100.
 */
public class SRProgressBar extends View {

    private final Paint mPaint = new Paint();
    private float mProgress;

    public SRProgressBar(Context context) {
        this(context, null);
    }

    public SRProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#3097fd"));
    }

    public void setProgress(int progress) {
        setProgress((float) progress);
    }

    public void setProgress(float progress) {
        // Out-of-range input is clamped, so 150 draws a full bar and -5 an empty one. The int
        // overload lands here too.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                resolveSize(DensityUtils.dp2px(getContext(), 2f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a width of 300 px and progress 40, the rectangle ends at 120 px.
        canvas.drawRect(0, 0, getWidth() * mProgress / 100, getHeight(), mPaint);
    }
}
