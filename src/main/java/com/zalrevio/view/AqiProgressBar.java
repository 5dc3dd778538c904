/*
 * Draws an air-quality scale: a bar bitmap centred across the screen width, tick labels from 0 to
 * 500 above it, and a marker icon with the numeric value below it. setValue picks the marker
 * bitmap by value band and repaints. onDraw maps the value to an x offset, with 0–300 filling the
 * first 70% of the bar and 300–500 the rest. init scales all sizes from base numbers by density/3,
 * and finish recycles both bitmaps.
 */
package com.zalrevio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalrevio.tools.BitmapLoader;
import com.zalrevio.tools.SystemUtils;

public class AqiProgressBar extends View {

    private int[] mIndexs;

    private Bitmap mProgress;
    private Bitmap mIndex;

    private String mIconName;

    private float mDensity;

    private int mWidth;
    private int mOffset;

    private int mValue;

    /**
     * These are base pixel sizes for density 3. init multiplies each by density/3, so at density 2
     * a textSize of 34 becomes about 22.7.
     */
    private float space = 16f;
    private float textSize = 34f;
    private float bigTextSize = 46f;
    private float rightMargin = 32f;
    /**
     * Pixels per 50 units on the tick row, after scaling.
     */
    private float scale = 112f;

    Paint paint;
    Paint textPaint;
    Context mContext;

    public AqiProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AqiProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AqiProgressBar(Context context,int value) {
        this(context, null);
        this.mValue = value;
        // setValue loads the marker bitmap that onDraw draws.
        setValue(value);
    }

    private void init(Context context) {
        this.mContext = context;
        try {
            DisplayMetrics metrics = SystemUtils.getDisplayMetrics(context);
            mDensity = metrics.density;
            mWidth = SystemUtils.getScreenWidth(context);

            space = space * mDensity / 3;
            textSize = textSize * mDensity / 3;
            rightMargin = rightMargin * mDensity /3;
            scale = scale * mDensity /3 ;
            bigTextSize = bigTextSize * mDensity /3;
            mProgress = BitmapLoader.loadBitmap("aqi_progress", mContext);
            // Centres the bar on the screen width, not the view width. A 1080px screen with a
            // 900px bitmap gives 90.
            mOffset = (mWidth - mProgress.getWidth()) / 2;

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.parseColor("#9affffff"));
            textPaint.setTextSize(textSize);

            mIndexs = new int[] { 0, 50, 100, 150, 200, 300 };

            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setTextSize(bigTextSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setValue(int value) {
        this.mValue = value;
        String name = "";

        // The bands end at 50, 100, 150, 200, 300 and 500, and anything higher uses the last icon.
        // The bitmap reloads only when the band changes, so moving from 60 to 90 stays on inject2.
        if(value <= 50){
            name = "inject1";
        }else if(value <= 100){
            name = "inject2";
        }else if(value <= 150){
            name = "inject3";
        }else if(value <= 200){
            name = "inject4";
        }else if(value <= 300){
            name = "inject5";
        }else if(value <= 500){
            name = "inject6";
        } else {
            name = "inject7";
        }
        if(!name.equals(mIconName)) {
            mIconName = name;
            mIndex = BitmapLoader.loadBitmap(mIconName, mContext);
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(mProgress, mOffset, space + textSize, paint);
        float width = 0;
        for(int i = 0; i < mIndexs.length; i++){
            width = textPaint.measureText(mIndexs[i]+"");
            // Each tick is centred at mOffset + scale*value/50, so ticks are spaced evenly by
            // value rather than by the 70/30 split used for the marker.
            canvas.drawText(mIndexs[i]+"", mOffset + scale * mIndexs[i] / 50 - width / 2, textSize, textPaint);
        }
        width = textPaint.measureText("500");
        // The 500 label is anchored to the bar's right end, inset by rightMargin.
        canvas.drawText("500", mOffset + mProgress.getWidth() - rightMargin - (width / 2), textSize, textPaint);

        int max = 300; //最大值
        // 0~300 占进度条的70%，300~500 占剩余30%
        float step1 = mProgress.getWidth() * 0.7f;
        float step2 = mProgress.getWidth() * 0.3f;
        float offsetx =0;
        // With a 1000px bar, a value of 150 lands at 700*150/300 = 350. A value of 400 lands at
        // 700 + (300 - rightMargin)*100/200. Values above 500 are clamped to the end, while the
        // drawn number stays the raw value.
        if(mValue <= max) {
            offsetx = step1 * (mValue) / max;
        } else {
            offsetx = step1 + (step2 - rightMargin) * (Math.min(mValue, 500) - max) / (500 - max);
        }
        canvas.drawBitmap(mIndex, offsetx + mOffset - mIndex.getWidth() / 2, space + textSize + mProgress.getHeight() + 4, paint);
        width = paint.measureText(mValue + "");
        canvas.drawText(mValue+"",offsetx + mOffset - width / 2, space + textSize + mProgress.getHeight() + 4 + (mIndex.getHeight() + textSize) / 2, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height covers the label row, the bar, a 4px gap and a fixed 90dp/2 allowance for the
        // marker and value. The width is whatever the parent offers.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (space + textSize + (50 + 40) * mDensity / 2 + mProgress.getHeight() + 4));
    }

    /**
     * The fields are nulled after recycling, so calling this again does nothing.
     */
    public void finish() {
        if (mProgress != null) {
            mProgress.recycle();
            mProgress = null;
        }
        if (mIndex != null) {
            mIndex.recycle();
            mIndex = null;
        }
    }
}
