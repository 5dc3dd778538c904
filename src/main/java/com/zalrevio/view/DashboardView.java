/*
 * Draws a semicircular-style gauge for an air-quality index: two 270° background arcs, a dashed
 * arc whose coloured part grows with progress, the current number and a quality word in the
 * middle, and seven ticks with labels. The constructor precomputes the geometry, the label
 * positions and the dash effect once. Each AQI value passes through getProgress, which maps it to
 * 0–100. setAqiValue then redraws at once, while setValueSmooth starts a Handler loop that steps
 * the displayed progress and number toward the target and calls invalidate on every step. All
 * drawing helpers share one Paint, so each one resets the properties it relies on.
 */
package com.zalrevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.zalrevio.R;
import com.zalrevio.tools.SystemUtils;

public class DashboardView extends View {

    /**
     * What identifies an animation tick for mHandler.
     */
    private final static int MSG_REFRESH_PROGRESS = 0x01 << 16;

    private int center;//圆心x坐标
    private int centerY;//圆心y坐标
    private int dashColor;
    private float dashWidth;//虚线的宽度
    private float lineWidth;//线的宽度
    private int outColor;//外圈颜色
    private int innnerColor;//内圈颜色

    private float outRadius;//外圆半径
    private float innerRadius;//内圆半径
    private float dashRadius;//虚线半径

    float x[];
    float y[];
    String value[];
    String text[];

    private Paint paint;
    RectF rectF;

    /**
     * Target progress (0–100) that the animation moves toward; mCurrentProgress is what is
     * actually drawn.
     */
    float dashProgress = 0;
    float mCurrentProgress = 0;
    int mCurrentValue = 0;
    int aqiValue;

    private float density = 1; // 屏幕缩放因子
    PathEffect pathEffect;

    public DashboardView(Context context) {
        this(context, null);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read by index within R.styleable.DashboardView. When an attribute is absent,
     * the width defaults to 10 or 3 px, the colours to transparent and the radii to 0.
     */
    public DashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics dm = SystemUtils.getDisplayMetrics(context);
        density = dm.density; // 屏幕密度因子
        //获得自定义属性的值
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashboardView);
        dashWidth = a.getDimension(5, 10);
        lineWidth = a.getDimension(6, 3);
        innnerColor = a.getColor(1, 0x00000000);
        outColor = a.getColor(0, 0x00000000);
        outRadius = a.getDimension(2, 0);
        innerRadius = a.getDimension(3, 0);
        dashRadius = a.getDimension(4, 0);

        // The dial is centred on half the screen width and sits 150dp down, so its position does
        // not depend on the view's own size.
        center = SystemUtils.getScreenWidth(context) / 2;
        centerY = (int)(150 * density);
        a.recycle();

        // Multiplying a distance by cos45° (about 1/1.414) gives the offset along each axis. The
        // diagonal labels therefore sit outRadius+10dp from the centre, and the seven points step
        // 45° from bottom-left through left, top and right to bottom-right.
        float radius = (outRadius + 10 * density) / 1.414f;
        x = new float[]{
                center - radius,
                center - outRadius - 10 * density,
                center - radius,
                center,
                center + radius + 5,
                center + outRadius + 10 * density,
                center + radius };
        y = new float[]{
                centerY + radius,
                centerY,
                centerY - radius,
                centerY - outRadius - 10 * density - 10 * density,
                centerY - radius,
                centerY,
                centerY + radius };
        value = new String[]{
                "0", "50", "100",
                "150", "200", "300", "500" };
        text = new String[]{
                "健康", "优", "良",
                "轻度", "中度", "重度", "严重" };

        paint = new Paint();
        paint.setAntiAlias(true);

        rectF = new RectF(center - dashRadius, centerY - dashRadius,
                center + dashRadius, centerY + dashRadius);

        // The circumference is split into 265 units, and each dash is 2.5 units long with a 1-unit
        // gap. That gives about 265/3.5 ≈ 76 dashes around a full circle, or about 57 across the
        // 270° arc.
        float length = 2 * dashRadius * 3.1415927f / 265; //计算每条虚线的长度
        pathEffect = new DashPathEffect(new float[]{length * 2.5f, length}, 0); //虚线曲线效果，每段长度一致
    };

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters because the Paint is shared. drawValue clears the shader and path effect
        // and leaves a white fill, which drawScale and drawTextScale then reuse. drawDash runs
        // last because it installs the gradient shader and the dash effect.
        super.onDraw(canvas);
        drawOutInnerCircle(canvas);
        drawValue(canvas);
        drawScale(canvas);
        drawTextScale(canvas);
        drawDash(canvas);
    }

    /**
     * 绘制aqi-value
     * @param canvas
     */
    private void drawValue(Canvas canvas){
        String value = mCurrentValue + "";
        String text = SystemUtils.aqiAirQualityText(aqiValue);

        paint.setPathEffect(null);
        paint.setShader(null);
        paint.setStrokeWidth(0);

        paint.setTextSize(63 * density);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        float textWidth = paint.measureText(value);
        // The baseline is lowered by a third of the text size, so the number sits roughly centred
        // on the circle's centre.
        canvas.drawText(value, center - textWidth / 2, centerY + 63 * density / 3, paint);

        paint.setTextSize(19 * density);
        textWidth = paint.measureText(text);
        canvas.drawText(text, center - textWidth / 2, centerY + 141 * density / 3, paint);
    }

    /**
     * 绘制虚线
     * @param canvas
     */
    private void drawDash(Canvas canvas){
        paint.setColor(Color.parseColor("#4dffffff"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dashWidth);
        paint.setStrokeCap(Paint.Cap.BUTT); //设置线段样式，这里为不带顶部的矩形样式

        canvas.save();

        // After rotating 135° about the centre, arc angle 0 lands at the bottom-left start of the
        // gauge, the same start used by drawOutInnerCircle.
        canvas.rotate(135f, center, centerY);
        paint.setPathEffect(pathEffect); // 设置为矩形虚线
        // With no positions given, the nine colours are spread evenly over 360°, 45° apart. The
        // seventh colour therefore falls at 270°, the end of the arc, and the two transparent
        // entries cover the unused gap.
        final int[] COLORS = new int[] { Color.parseColor("#8ad00e"), Color.parseColor("#8ad00e"), Color.parseColor("#fed012"),   Color.parseColor("#ffa000"), Color.parseColor("#f5633b"), Color.parseColor("#d32795"), Color.parseColor("#a21482"), 0x00000000, 0x00000000}; // 光束渐变
        final SweepGradient rainbow = new SweepGradient(center, centerY, COLORS, null);
        // Drawn first with translucent white and no shader, so the whole track is visible before
        // the coloured part is laid over it.
        canvas.drawArc(rectF, 0, 270, false, paint); //绘制未划过区域的虚线效果
        paint.setShader(rainbow);
        paint.setColor(Color.WHITE);
        // Progress 0–100 becomes a sweep of 0–270°. For example, progress 50 sweeps 135°, reaching
        // the top label.
        canvas.drawArc(rectF, 0, mCurrentProgress * 2.7f, false, paint); //绘制已划过区域的虚线效果

        canvas.restore();
    }

    public void setValueSmooth(float value){
        // An input of exactly 150 is nudged to 150.2 when SystemUtils.isSamsungNoteN() returns
        // true, before it is mapped.
        if(value == 150 && SystemUtils.isSamsungNoteN()){
            value = 150.2f;
        }
        setProgressSmooth(getProgress(value));
    }
    public void setAqiValue(float value){
        setProgress(getProgress(value));
    }

    /**
     * Maps an AQI value piecewise so that each label lands on a 45° step of the 270° arc. Values
     * 0–200 cover progress 0–66.67, 200–300 cover 66.67–83.33, and 300–500 cover 83.33–100, with
     * anything higher capped at 100. For example, 250 → 450/6 = 75 and 400 → 1100/12 ≈ 91.7. The
     * call also stores the truncated AQI as aqiValue for display.
     */
    private float getProgress(float value){
        aqiValue = (int)value;
        if(value <= 200){
            return value / 3;
        }else if(value <= 300){
            return (value + 200) / 6;
        }else if(value <= 500){
            return (value + 700) / 12;
        }else {
            return 100;
        }
    }

    private void setProgress(float value){
        dashProgress = value;
        mCurrentProgress = value;
        mCurrentValue = aqiValue;
        invalidate();
    }

    /**
     * Restarts the animation from zero after 100 ms, whatever was shown before.
     */
    private void setProgressSmooth(float value){
        dashProgress = value;
        mCurrentProgress = 0;
        mCurrentValue = 0;
        mHandler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 100);
    }

    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_PROGRESS:
                    // Every 30 ms, progress rises by 2 and the number by 9, and each is clamped to
                    // its target. Once progress reaches dashProgress this branch is skipped, no
                    // further message is sent, and the loop ends. With a target of 0, the first
                    // tick does nothing.
                    if(mCurrentProgress < dashProgress){
                        mCurrentProgress += 2;
                        mCurrentValue += 9;
                        if(mCurrentProgress >= dashProgress){
                            mCurrentProgress = dashProgress;
                            mCurrentValue = aqiValue;
                        }
                        if(mCurrentValue > aqiValue){
                            mCurrentValue = aqiValue;
                        }
                        invalidate();
                        //每30毫秒发送下次绘制
                        removeMessages(MSG_REFRESH_PROGRESS);
                        sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 30);
                    }
                    break;
            }
        }
    };

    /**
     * 绘制内圆和外圆
     * @param canvas
     */
    private void drawOutInnerCircle(Canvas canvas){
        paint.setColor(outColor);
        paint.setShader(null);
        paint.setPathEffect(null);
        //属性设置为空心
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        RectF outRect = new RectF(center - outRadius, centerY - outRadius,
                center + outRadius, centerY + outRadius);
        RectF innerRect = new RectF(center - innerRadius, centerY - innerRadius,
                center + innerRadius, centerY + innerRadius);

        // Both rings start at 135° (bottom-left) and sweep 270° clockwise, leaving the bottom
        // quarter open.
        canvas.drawArc(outRect, 135, 270, false, paint); // 绘制外环弧线背景
        paint.setColor(innnerColor);
        canvas.drawArc(innerRect, 135, 270, false, paint); // 绘制内环弧线背景
    }

    /**
     * 绘制刻度线
     * @param canvas
     */
    private void drawScale(Canvas canvas){
        canvas.save();
        // 画大刻度
        canvas.rotate(-45, center, centerY);
        canvas.drawLine(center - innerRadius, centerY ,
                center - innerRadius + 5 * density , centerY , paint);
        int i = 0;
        while (i++ < 7) {
            canvas.drawLine(center - innerRadius, centerY ,
                    center - innerRadius + 5 * density , centerY , paint);
            canvas.rotate(45, center, centerY);
        }
        canvas.restore();
    }

    /**
     * 绘制文字刻度
     * @param canvas
     */
    private void drawTextScale(Canvas canvas){
        paint.setTextSize(12 * density);
        float textWidth, valueWidth;
        for(int i = 0; i < x.length; i++){
            if(i == 0){
                textWidth = paint.measureText(text[i]);
                // The bottom-left label is pulled left by its word's width so that it clears the
                // arc.
                canvas.drawText(value[i], x[i] - textWidth * 2 / 3, y[i], paint);
                canvas.drawText(text[i], x[i] - textWidth, y[i] + 12 * density, paint);
            }else if(i < 3){
                valueWidth = paint.measureText(value[i]) / 2;
                textWidth = paint.measureText(text[i]) / 2;
                if(i == 2){
                    // The top-left label is moved a further 8dp left, and the right-hand labels (i
                    // > 3) are moved 8dp right, pushing them away from the ring.
                    valueWidth += 8 * density ;
                    textWidth += 8 * density ;
                }
                canvas.drawText(value[i], x[i] - valueWidth, y[i], paint);
                canvas.drawText(text[i], x[i] - textWidth, y[i] + 12 * density, paint);
            }else {
                valueWidth = paint.measureText(value[i]) / 2;
                textWidth = paint.measureText(text[i]) / 2;
                if(i > 3){
                    valueWidth -= 8 * density ;
                    textWidth -= 8 * density ;
                }
                canvas.drawText(value[i], x[i] - valueWidth, y[i], paint);
                canvas.drawText(text[i], x[i] - textWidth, y[i] + 12 * density, paint);
            }
        }
    }
}
