/*
 * Draws a vertical dashed line along the view's left edge, with 10 px dashes and 11 px gaps
 * repeated down the measured height. The view always measures itself as 200×200 px, and setData
 * changes the colour and redraws.
 */
package com.zalrevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DashedLineView extends View {
    Paint paint = new Paint();
    private int mHeight = 2; //默认2px

    public DashedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DashedLineView(Context context) {
        // Only this constructor sets up the paint. Views created through the two-argument
        // constructor keep a default Paint until setData supplies a colour.
        this(context, null);
        paint.setColor(Color.RED);
        paint.setTextSize(36f);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2f);//设置画笔宽度,实体虚线
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int lineLength = 10 ;
        int lineSpace = 11 ; //间隔线的长度值

        // Dashes start at y = 0, 21, 42 and so on. With the fixed 200 px height, that is ten
        // dashes.
        for(int i = 0; i<getMeasuredHeight();i=i+lineLength+lineSpace){
            canvas.drawLine(0, i,0, i+lineLength, paint);
        }
    }

    public void setData(int mHeight,int color){
        this.mHeight = mHeight;
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(200, 200);
    }
}
