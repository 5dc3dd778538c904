/*
 * Draws one dot per adapter page, plus a filled dot that slides between them as the pager scrolls.
 * setViewPager makes this view the pager's page listener, so scroll events update mCurrentPage and
 * mPageOffset and trigger a redraw. Every event is then passed to the listener set with
 * setOnPageChangeListener. Size and layout depend only on the dot radius: dots sit 4 radii apart,
 * centre to centre, and are centred in the padded area.
 */
package com.zalrevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.zalrevio.R;
import com.zalrevio.tools.DensityUtils;

/**
 * A centred row of page dots for a ViewPager; the current page's dot is filled and follows the
 * swipe. It listens to the pager itself and passes every page event on to the listener given
 * with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Unfilled dots, their optional outline, and the moving current-page dot, in drawing order.
     */
    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
        mPagePaint.setColor(ta.getColor(R.styleable.CirclePageIndicator_pageColor, 0x66ffffff));
        mFillPaint.setColor(ta.getColor(R.styleable.CirclePageIndicator_fillColor, Color.WHITE));
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(ta.getColor(R.styleable.CirclePageIndicator_strokeColor, Color.TRANSPARENT));
        mStrokePaint.setStrokeWidth(ta.getDimension(R.styleable.CirclePageIndicator_strokeWidth, 0));
        // The default radius is 3 dp converted to pixels.
        mRadius = ta.getDimension(R.styleable.CirclePageIndicator_radius, DensityUtils.dp2px(context, 3f));
        ta.recycle();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // This replaces any page listener already on the pager, which is why events are forwarded
        // to mListener instead of being set on the pager directly.
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        // The width depends on the page count, so a new pager needs a new measure as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private int getCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // count dots of diameter 2r, plus count - 1 gaps of 2r, plus 1 for rounding. For r 6 and 3
        // pages: 36 + 24 + 1 = 61 px, plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius * 2 + 1);
        // One diameter plus the outline width, since the stroke extends half its width outside the
        // circle on each side.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + mStrokePaint.getStrokeWidth() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        float step = mRadius * 4;
        // Centres the span of dot centres, step * (count - 1), in the padded width. For width 100,
        // no padding, r 5 and 3 pages: left = (100 - 40) / 2 = 30, so the centres are at 30, 50
        // and 70.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - step * (count - 1)) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mPagePaint);
            if (mStrokePaint.getStrokeWidth() > 0) {
                canvas.drawCircle(left + i * step, cy, mRadius, mStrokePaint);
            }
        }
        // The offset moves the fill between dots, so page 1 at offset 0.5 draws it halfway to page
        // 2.
        canvas.drawCircle(left + (mCurrentPage + mPageOffset) * step, cy, mRadius, mFillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While a swipe is under way the offset is nonzero and onPageScrolled places the dot, so
        // jumping here would snap it ahead. The page is only set directly when the pager is at
        // rest.
        if (mPageOffset == 0) {
            mCurrentPage = position;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
