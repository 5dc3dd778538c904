/*
 * Shows and edits an integer between mMinValue and mMaxValue, labelled through textOf with the
 * displayed strings or the number itself. Touch handling keeps a pixel offset, mOffset, that
 * shifts all rows. Whenever it passes half a row, the value steps by one through changeValue,
 * which is the only place the listener is called. onDraw draws the rows around the value at that
 * offset, plus the two dividers, and the offset returns to 0 when the touch ends.
 */
package com.zalrevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zalrevio.tools.DensityUtils;

import java.util.List;

/**
 * A small wheel over a list of displayed strings: three rows show, the middle one between two
 * divider lines is the value. Dragging moves it row by row, a tap on the upper or lower row steps
 * once. Values run from min to max; value v shows displayed string v - min.
 */
public class TinyNumberPicker extends View {

    public static interface OnValueChangeListener {
        public void onValueChange(TinyNumberPicker picker, int oldVal, int newVal);
    }

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint();
    private final int mTouchSlop;
    private List<String> mDisplayedValues;
    private int mMinValue, mMaxValue, mValue;
    private OnValueChangeListener mListener;
    /**
     * mOffset stays within half a row either way. mDownY is where the touch began; mLastY is the
     * previous move's position.
     */
    private float mLastY, mDownY, mOffset;
    private boolean mDragged;

    public TinyNumberPicker(Context context) {
        this(context, null);
    }

    public TinyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mDividerPaint.setColor(Color.parseColor("#3097fd"));
        mDividerPaint.setStrokeWidth(DensityUtils.dp2px(context, 1f));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMinValue(int min) {
        mMinValue = min;
        // Both bounds start at 0 along with the value. Here the value is only pulled inside the
        // new bound, without calling the listener.
        mValue = Math.max(mValue, min);
        invalidate();
    }

    public void setMaxValue(int max) {
        mMaxValue = max;
        mValue = Math.min(mValue, max);
        invalidate();
    }

    public void setDisplayedValues(List<String> values) {
        mDisplayedValues = values;
        invalidate();
    }

    public List<String> getDisplayedValues() {
        return mDisplayedValues;
    }

    /**
     * Selects the displayed string equal to the text, without calling the listener; unknown text
     * keeps the value.
     */
    public void setValue(String text) {
        int index = mDisplayedValues == null ? -1 : mDisplayedValues.indexOf(text);
        // With min 1 and strings a, b, c, the text b has index 1 and selects value 2. An index
        // that would pass max is ignored.
        if (index >= 0 && mMinValue + index <= mMaxValue) {
            mValue = mMinValue + index;
            invalidate();
        }
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    private void changeValue(int newValue) {
        // Out-of-range targets and the current value are ignored, so the listener only hears real
        // changes inside the range.
        if (newValue < mMinValue || newValue > mMaxValue || newValue == mValue) {
            return;
        }
        int old = mValue;
        mValue = newValue;
        if (mListener != null) {
            mListener.onValueChange(this, old, newValue);
        }
    }

    private String textOf(int value) {
        int index = value - mMinValue;
        if (mDisplayedValues != null && index >= 0 && index < mDisplayedValues.size()) {
            return mDisplayedValues.get(index);
        }
        return String.valueOf(value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(DensityUtils.dp2px(getContext(), 64f), widthMeasureSpec),
                resolveSize(DensityUtils.dp2px(getContext(), 120f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = getHeight() / 3f;
        float cx = getWidth() / 2f;
        mTextPaint.setTextSize(rowHeight * 0.5f);
        // Two rows beyond the middle on each side are drawn, so rows sliding in during a drag are
        // already there. Values outside the range leave a blank row.
        for (int i = -2; i <= 2; i++) {
            int value = mValue + i;
            if (value < mMinValue || value > mMaxValue) {
                continue;
            }
            // Row i is centred at rowHeight * (1.5 + i) plus the offset. At a height of 120 px the
            // rows are 40 px, so the value sits at 60 and its neighbours at 20 and 100.
            float center = rowHeight * (1.5f + i) + mOffset;
            boolean selected = i == 0 && Math.abs(mOffset) < rowHeight / 2;
            mTextPaint.setColor(selected ? Color.parseColor("#333333") : Color.parseColor("#aaaaaa"));
            // Shifting the baseline by half of ascent plus descent centres the glyphs on the row
            // centre.
            canvas.drawText(textOf(value), cx, center - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        }
        canvas.drawLine(0, rowHeight, getWidth(), rowHeight, mDividerPaint);
        canvas.drawLine(0, rowHeight * 2, getWidth(), rowHeight * 2, mDividerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rowHeight = getHeight() / 3f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = mDownY = event.getY();
                mDragged = false;
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragged |= Math.abs(event.getY() - mDownY) > mTouchSlop;
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // Content moving down brings the smaller values into the middle.
                while (mOffset > rowHeight / 2 && mValue > mMinValue) {
                    // With 40 px rows, an offset of 25 steps the value down once and leaves -15,
                    // so the text keeps following the finger.
                    changeValue(mValue - 1);
                    mOffset -= rowHeight;
                }
                while (mOffset < -rowHeight / 2 && mValue < mMaxValue) {
                    changeValue(mValue + 1);
                    mOffset += rowHeight;
                }
                // At either end of the range the loops stop, and this clamp keeps the rows from
                // moving more than half a row.
                mOffset = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, mOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A touch that never left the slop counts as a tap. The top row steps down, the
                // bottom row steps up, and the middle row does nothing.
                if (!mDragged) {
                    if (event.getY() < rowHeight) {
                        changeValue(mValue - 1);
                    } else if (event.getY() > rowHeight * 2) {
                        changeValue(mValue + 1);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mOffset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
