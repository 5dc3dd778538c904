/*
 * Draws an AQI gauge scaled to the view's size. It has six coloured arcs across the upper half of
 * a circle, a white dot placed by fraction(), and the number with its quality text from
 * SystemUtils. setAqiNumText stores the value and redraws, and onDraw derives every size from the
 * current width and height.
 */
package com.zalrevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.SystemUtils;

/**
 * The small AQI gauge of the home footer: a half ring of the six AQI bands (0-50-100-150-200-300-500,
 * each an equal sixth), a marker at the value, and the value with its quality text in the middle.
 */
public class PanelView extends View {

    private static final int[] BANDS = {0, 50, 100, 150, 200, 300, 500};
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mAqi;

    public PanelView(Context context) {
        this(context, null);
    }

    public PanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(DensityUtils.dp2px(context, 5f));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);
    }

    public void setAqiNumText(int aqi) {
        mAqi = aqi;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = DensityUtils.dp2px(getContext(), 80f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size * 3 / 4, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mArcPaint.getStrokeWidth();
        // The radius fits both half the width and two thirds of the height, less the stroke. At 80
        // by 60 px with a 5 px stroke, r = min(40, 40) - 5 = 35, cx = 40 and cy = 40.
        float r = Math.min(getWidth() / 2f, getHeight() * 2 / 3f) - stroke;
        float cx = getWidth() / 2f, cy = stroke + r;
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        for (int i = 0; i < 6; i++) {
            mArcPaint.setColor(SystemUtils.aqiColorValue((BANDS[i] + BANDS[i + 1]) / 2));
            // Angles grow clockwise from the left end (180) to the right end (360). Each band
            // takes 30 degrees but draws only 28, starting one degree in, which leaves a
            // two-degree gap between bands. Its colour is that of the band's midpoint AQI.
            canvas.drawArc(mOval, 180 + i * 30 + 1, 28, false, mArcPaint);
        }
        double angle = Math.toRadians(180 + 180 * fraction(mAqi));
        mTextPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)), stroke, mTextPaint);
        mTextPaint.setTextSize(r * 0.6f);
        canvas.drawText(String.valueOf(mAqi), cx, cy - r * 0.1f, mTextPaint);
        mTextPaint.setTextSize(r * 0.3f);
        canvas.drawText(SystemUtils.aqiAirQualityText(mAqi), cx, cy + r * 0.3f, mTextPaint);
    }

    private static float fraction(int aqi) {
        for (int i = 0; i < 6; i++) {
            if (aqi <= BANDS[i + 1]) {
                // Band index plus the value's share of that band, divided by six. For 75, which
                // lies in 50-100: (1 + 25/50) / 6 = 0.25, an angle of 225 degrees. Negative values
                // count as 0, and values over 500 return 1.
                return (i + (float) (Math.max(aqi, 0) - BANDS[i]) / (BANDS[i + 1] - BANDS[i])) / 6;
            }
        }
        return 1;
    }
}
