/*
 * Keeps a horizontal row of TextViews in step with a ViewPager. setViewPager and refresh build one
 * tab per adapter page, with a click that selects that page. updateSelectTabStyles restyles all
 * tabs and, after layout, scrolls the chosen one to the centre. As a page listener it handles
 * onPageSelected itself and forwards all three events to the optional listener.
 */
package com.zalrevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrevio.R;
import com.zalrevio.tools.DensityUtils;

/**
 * A scrolling strip of the pager's page titles; the selected title takes the select colour and
 * size and is scrolled to the middle. A tap on a title shows its page. Page events reach it from
 * the CirclePageIndicator and are passed on to the listener given with setOnPageChangeListener.
 */
public class ViewPagerStripTitle extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * The scroll view's single child; every tab lives in it, indexed by page position.
     */
    private final LinearLayout mTabs;
    private int mTabTextColor, mSelectTextColor;
    private float mTabTextSize, mSelectTextSize;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPosition;

    public ViewPagerStripTitle(Context context) {
        this(context, null);
    }

    public ViewPagerStripTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerStripTitle);
        mTabTextColor = ta.getColor(R.styleable.ViewPagerStripTitle_tabTextColor, 0x99ffffff);
        mSelectTextColor = ta.getColor(R.styleable.ViewPagerStripTitle_selectTextColor, Color.WHITE);
        mTabTextSize = ta.getDimension(R.styleable.ViewPagerStripTitle_tabTextSize, DensityUtils.dp2px(context, 14f));
        mSelectTextSize = ta.getDimension(R.styleable.ViewPagerStripTitle_selectTextSize, DensityUtils.dp2px(context, 18f));
        ta.recycle();
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        mTabs.setGravity(Gravity.CENTER);
        addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        refresh();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Rebuilds the titles from the pager's adapter and marks the pager's current page.
     */
    public void refresh() {
        // Clearing first lets refresh run again after the adapter changes without duplicating
        // tabs. With no pager or adapter, the strip stays empty.
        mTabs.removeAllViews();
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int pad = DensityUtils.dp2px(getContext(), 8f);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(pad, 0, pad, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the pager field at click time and only changes the page; the tab
                    // styles change when onPageSelected reaches the strip.
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        updateSelectTabStyles(mViewPager.getCurrentItem());
    }

    public void updateSelectTabStyles(int position) {
        mCurrentPosition = position;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            tab.setTextColor(i == position ? mSelectTextColor : mTabTextColor);
            // getDimension returned pixels, so the size is set in px and not scaled again.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, i == position ? mSelectTextSize : mTabTextSize);
        }
        // Posting waits for the new text sizes to be laid out, so the tab's left and width are
        // current. The position is read when the runnable runs, so after several quick calls only
        // the latest one is scrolled to.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = mTabs.getChildAt(mCurrentPosition);
                if (tab != null) {
                    // Tab left 300, width 100 and strip width 400 give 300 + 50 - 200 = 150.
                    // HorizontalScrollView limits the target to its scroll range, and a position
                    // with no tab scrolls nowhere.
                    smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Titles that fit are centred: the row is at least as wide as the strip.
        mTabs.setMinimumWidth(MeasureSpec.getSize(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are restyled before the forwarded listener runs.
        updateSelectTabStyles(position);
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
