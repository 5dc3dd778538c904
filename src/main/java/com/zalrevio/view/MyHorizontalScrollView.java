/*
 * Scrolls a QuadLineChartView sideways and keeps a floating TextView marker over the chart in step
 * with the scroll. onScrollChanged passes the scroll offset to refreshIndex, which asks the chart
 * for the marker's y, text and background and moves the marker through its RelativeLayout margins.
 * onTouchEvent reports the first drag for each chart type through Statistics. setIndex and
 * setQuadLineChartView must be called first, or the marker never moves.
 */
package com.zalrevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivia.log.Statistics;
import com.zalrevio.tools.SystemUtils;

public class MyHorizontalScrollView extends HorizontalScrollView {

	TextView mIndex;
	QuadLineChartView mLineChartView;
	RelativeLayout.LayoutParams mParam;

	private float density;
	private int mWidth;
	private int indexW;
	private int indexH;
	
	/**
	 * True until that chart type's first drag is reported, so each is sent at most once per
	 * instance.
	 */
	public boolean aqiHourStatisticed = true;
	public boolean aqiDayStatisticed = true;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mWidth = SystemUtils.getScreenWidth(context);
		DisplayMetrics dm = SystemUtils.getDisplayMetrics(context);
		density = dm.density;
	}

	/**
	 * Only the two-argument constructor sets mWidth and density; this one and the next leave both
	 * at 0.
	 */
	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public void setIndex(TextView index) {
		mIndex = index;
		mParam = (RelativeLayout.LayoutParams) mIndex.getLayoutParams();

		// Marker size in pixels from 80 x 23 dp, used to centre it horizontally and to lift it
		// above the point.
		indexW = (int) (80 * SystemUtils.getDisplayMetrics(getContext()).density);
		indexH = (int) (23 * SystemUtils.getDisplayMetrics(getContext()).density);
	}

	public void setQuadLineChartView(QuadLineChartView lineChartView) {
		mLineChartView = lineChartView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Action 2 is MotionEvent.ACTION_MOVE.
		if(2 == ev.getAction() && mLineChartView != null){
			if(mLineChartView.getType() == 0){
				if(aqiHourStatisticed){
					aqiHourStatisticed = false;
					Statistics.onEvent(getContext(), "48\u5c0f\u65f6\u7a7a\u6c14\u8d28\u91cf_\u5212\u52a8");
				}
			}else{
				if(aqiDayStatisticed){
					aqiDayStatisticed = false;
					Statistics.onEvent(getContext(), "15\u5929\u7a7a\u6c14\u8d28\u91cf_\u5212\u52a8");
				}
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		refreshIndex(l);
	}
	
	public void refreshIndex(int l) {
		// Only type 0 charts move the marker.
		if (mLineChartView != null && mLineChartView.getType() == 0) {
			int x = 0;
			int y = 0;
			try {
				// x坐标
				x = mWidth * l * 3 / ((4 * (mLineChartView.getMeasuredWidth() - mWidth) )) + mWidth / 8 - (indexW / 2);
				// y坐标
				y = mLineChartView.getIndexY(x- (mWidth / 8 - (indexW / 2)), l);

				mIndex.setText(mLineChartView.getAqiDesc());
				mIndex.setBackgroundResource(mLineChartView.getAqiIndexBg());

				mParam.leftMargin = x;
				// Puts the marker's bottom 3 dp above the returned y.
				mParam.topMargin = y - indexH - (int) (3 * density);
				mIndex.requestLayout();
			}catch(Exception e){
				e.printStackTrace();
				mIndex.setVisibility(GONE);
			}
		}
	}

}
