/*
 * A TextView that draws a one-pixel line along its top and bottom edges after the normal drawing,
 * over the background and text. The line color is read from a resource at construction and can be
 * changed at runtime through changeBottomLineColor, which applies it to both lines and redraws.
 */
package com.zalrevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalrevio.R;

public class TextViewWithTopBottomLine extends TextView {
	private int lineColor;

	public TextViewWithTopBottomLine(Context context) {
		super(context);
		initLineColor();
	}

	public TextViewWithTopBottomLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLineColor();
	}
	
	public TextViewWithTopBottomLine(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initLineColor();
	}
	
	private void initLineColor() {
		if (getContext() != null) {
			lineColor = getContext().getResources().getColor(R.color.webtopcolor);
		}
	}
	
	public void changeBottomLineColor(int color){
		this.lineColor = color;
		invalidate();
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint paint2 = new Paint();
		paint2.setColor(lineColor);
		canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), paint2);
		canvas.drawRect(0, 0, getWidth(), 1, paint2);
	}
}
