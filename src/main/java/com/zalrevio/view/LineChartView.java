/*
 * Draws an AQI line chart as a screen-wide RelativeLayout. setData filters the HourData list into
 * parallel times and value arrays and picks how many 50-point bands the vertical scale needs, and
 * dispatchDraw then paints the chart before drawing any children. The scale has a header row of
 * sideHeight, then maxlevel bands of realHeight each; getStopY, drawColorRow and the grid loop all
 * depend on that layout. Points are interval pixels apart, six per grid column. Points at index
 * multiples of six get hour labels, midnights get dashed lines and date labels, and the
 * current-hour point gets a marker bitmap with its value and quality text.
 */
package com.zalrevio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalrevio.bean.HourData;
import com.zalrevio.tools.BitmapLoader;
import com.zalrevio.tools.SystemUtils;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 空气质量,折线图
 */
public class LineChartView extends RelativeLayout {
	Paint mMainPaint = new Paint();
	
	Paint textPaint = new Paint();
	
	Paint mDash = new Paint();
	
	Paint mGrid = new Paint();
	
	Paint circlePaint = new Paint();

	public static final int TYPE_HOUR_HISTORY = 0;

	public static final int TYPE_DAY_HISTORY = 1;

	/**
	 * Filtered in place by initData, so its indexes stay aligned with times and value, which
	 * dispatchDraw relies on when it reads hours through mData.get(i).
	 */
	private List<HourData> mData;
	
	/**
	 * Timestamps in seconds, multiplied by 1000 before use with Calendar, parsed from
	 * HourData.getDay().
	 */
	private long [] times;
	private int [] value;
	
	private int longSpace = 15;
	private int top = 87;
	private int textHeight = 30;
	private int bigTextHeight = 30 + 3;
	private int radius_m = 9;
	private int radius_s = 6;
	/**
	 * Largest AQI in the data and its band count from getLevel, 1 to 6; maxlevel sets how many
	 * bands the scale draws.
	 */
	private int max = 0;
	private int maxlevel = 0;
	/**
	 * Width of one grid column; dispatchDraw rounds it down to a multiple of six, and the rounded
	 * value stays in the field for later draws.
	 */
	private int sideWidth = 108;
	/**
	 * Height of the header row above the first band; the view is nine of these plus top tall.
	 */
	private int sideHeight = 90;
	/**
	 * Height of one AQI band, set in initData so that maxlevel bands fill six sideHeights.
	 */
	private int realHeight = 190;
	private int mStrokeWidth = 3;
	private int mWidth;
	
	private Bitmap mIndex;
	private int mIndexResId;
	
	public LineChartView(Context context) {
		this(context,null);
	}
	
	/**
	 * Skips the scaling done in the two-argument constructor, so sizes keep their field defaults
	 * and mWidth stays 0.
	 */
	public LineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Every size below is scaled from a 1080-pixel-wide design; on a 720-pixel screen, top
		// becomes 87 * 720 / 1080 = 58.
		mWidth = SystemUtils.getScreenWidth(context);
		DisplayMetrics dm = SystemUtils.getDisplayMetrics(context);
		float scale = dm.density ;
		
		longSpace = 15 * mWidth / 1080;
		top = 87 * mWidth / 1080;
		textHeight  = 30 * mWidth / 1080;
		bigTextHeight = 33 * mWidth / 1080;
		radius_m = 9 * mWidth / 1080;
		radius_s = 6 * mWidth / 1080;
		sideWidth = (int) (mWidth / 10);
		sideHeight = 90 * mWidth / 1080;
		mStrokeWidth = 3 * mWidth / 1080;
		// RelativeLayout, as a ViewGroup, skips its own drawing by default; clearing that flag
		// lets this view draw.
		this.setWillNotDraw(false);
		
		mMainPaint.setColor(Color.parseColor("#d8000000"));
		mMainPaint.setTextSize(textHeight);
		//线宽
		mMainPaint.setStrokeWidth(mStrokeWidth);
		mMainPaint.setAntiAlias(true);
		
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(bigTextHeight);
		// 218 of 255, so the text is slightly translucent.
		textPaint.setAlpha(218);
		
		mGrid.setAntiAlias(true);
		mGrid.setStyle(Paint.Style.STROKE);
		mGrid.setStrokeWidth(1);
		
		mDash.setAntiAlias(true);
		mDash.setStyle(Paint.Style.STROKE);
		mDash.setStrokeWidth(1);
		
		
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setColor(Color.WHITE);
	}
		
	public void setData(List<HourData> data){
		this.mData = data ;
		// Arrays and band sizes must be rebuilt before the redraw reads them.
		initData();
		invalidate();
	}
	
	private void initData(){
		try {
			//view  visible
			View v = (View) this.getParent();
			if(mData == null || mData.size() == 0){
				v.setVisibility(View.GONE);
				this.setVisibility(View.GONE);
			}else{
				v.setVisibility(View.VISIBLE);
				this.setVisibility(View.VISIBLE);
				// temp is the same list object as mData, so removals also change mData and the
				// caller's list; this keeps mData.get(i) in step with value[i] during drawing.
				List<HourData> temp = mData;
				for (int i = 0; i < temp.size(); i++) {
					if(temp.get(i) == null || temp.get(i).getAqi() == -1){
						temp.remove(i);
						// Stepping i back after a removal re-checks the element that shifted into
						// slot i.
						i -= 1;
					}
				}
				int len = temp.size();
				times = new long[len];
				value = new int[len];
				max = 0;
				for (int i = 0; i < len; i++) {
					// getDay() must hold a decimal number of seconds; a NumberFormatException
					// lands in the catch below and stops filling the arrays.
					times[i] = Long.parseLong(temp.get(i).getDay());
					value[i] = temp.get(i).getAqi();
					if(value[i] > max){
						max = value[i];
					}
				}
				
				maxlevel = getLevel(max);
				// Example: max 120 gives maxlevel 3, so with sideHeight 90 each band is 6 * 90 / 3
				// = 180 px. max is never below 0, so maxlevel is at least 1 and this division
				// cannot divide by zero.
				realHeight = 6 * sideHeight / maxlevel;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Maps an AQI to its band number: up to 50 is 1, 51-100 is 2, up to 151-200 is 4, 201-300 is 5
	 * and above is 6. Subtracting 0.5 before the cast keeps exact multiples of 50 in the lower
	 * band, e.g. 100 gives (int) 99.5 = 99, 99 / 50 + 1 = 2.
	 */
	public int getLevel(int value){
		int level = 6;
		if(value <= 200){
			level = (int) (value - 0.5) / 50 + 1;
		}else if(value <= 300){
			level = 5;
		}
		return level;
	}
	
	/**
	 * Paints the whole chart, then calls super so child views are drawn on top of it.
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {
		if(mData == null || mData.size() == 0){
			((View)this.getParent()).setVisibility(View.GONE);
			this.setVisibility(View.GONE);
			return;
		}
		textPaint.setColor(Color.parseColor("#999999"));
		
		mGrid.setColor(Color.parseColor("#8f8f8f"));
		mGrid.setAlpha(26);
		
		int startX = 0;
		int startY = 0;
		int endX = 0;
		int endY = 0;
		int count = 12;
		//垂直颜色列
		drawColorRow(mWidth / count, top , canvas);
		
		if (value == null || value.length < 1) {
			return;
		}
		mMainPaint.setColor(SystemUtils.aqiColorValue(value[0]));
		
		startY = top;
		startX = 0;
		endY = startY;
		int i = 0;
		// Top edge of the header row; it gets no label.
		canvas.drawLine(sideWidth / 2, top, getMeasuredWidth(), top, mGrid);
		startY += sideHeight;
		float wid = 0;
		String text = "";
		String s [] ={"500","300","200","150","100","50","0"};
		// Draws maxlevel + 1 grid lines labelled from the top band's upper bound down to 0; with
		// maxlevel 3 the index 6 - maxlevel + i runs 3..6, giving 150, 100, 50, 0.
		for (i = 0; i < maxlevel + 1; i++) {
			wid = textPaint.measureText(s[6 - maxlevel + i]);
			startX = sideWidth / 2;
			endY = startY;
			endX = getMeasuredWidth();
			
			//画网格线
			canvas.drawLine(startX, startY, endX, endY, mGrid);
			//画文字
			canvas.drawText(s[6 - maxlevel + i], mWidth * 90 / 1080 - wid - longSpace, startY - 5, textPaint);
			startX = endX = 0;
			startY += realHeight;
		}
		// After the loop startY is one band past the last line, so stepping back gives the 0 line
		// at top + sideHeight + maxlevel * realHeight.
		int bottomY = startY - realHeight;
		canvas.drawLine(0, bottomY, getMeasuredWidth(), bottomY, textPaint);
		
		textPaint.setColor(Color.parseColor("#999999"));
		startX = sideWidth / 2 ;
		startY = top ;
		endX = sideWidth + startX;
		endY = startY;
		int div = 6;
		// interval is the spacing between points, a sixth of a column; e.g. sideWidth 108 gives
		// interval 18. Rounding sideWidth to 6 * interval keeps the vertical grid lines on point
		// positions.
		int interval = sideWidth / div;
		sideWidth = div * interval;
		int len = 9;
		// Nine vertical lines, the first 1.5 columns in, one column apart.
		for (i = 0; i < len; i++) {
			//垂直坐标
			canvas.drawLine(endX, startY, endX, bottomY, mGrid);
			endX += sideWidth ;
		}
		
		mDash.setColor(Color.BLACK);
		mDash.setAlpha(50);
		Calendar c = Calendar.getInstance();
		// Maps the x of each midnight point to its timestamp; LinkedHashMap keeps drawing order
		// for the date labels at the end.
		LinkedHashMap<Float, Long> flagMap = new LinkedHashMap<Float, Long>();

		float stopY = 0;
		//折线
		float lineX = (int)(sideWidth * 1.5);
		float newStartX = lineX;
		float newStopY = stopY ;
		Calendar now = Calendar.getInstance();
		for (i = 0; i < value.length; i++) {
			if(value[i] < 0){
				continue;
			}
			// newStartX runs one step ahead, so at the end of each pass lineX moves to the next
			// point's x.
			newStartX +=interval;
			newStopY = getStopY(value[i]);
			mMainPaint.setColor(SystemUtils.aqiColorValue(value[i]));
			// Each segment joins the previous point (lineX - interval, stopY) to this one and
			// takes this point's AQI colour; the first point has nothing before it.
			if(i != 0){
				//直线
				canvas.drawLine(lineX - interval, stopY, lineX, newStopY, mMainPaint);
			}
			
			c.setTimeInMillis(times[i] * 1000);

			// A point counts as midnight only when both its timestamp's local hour is 0 and its
			// hour string is "00"; its x is kept for the date labels.
			if(c.get(Calendar.HOUR_OF_DAY) == 0 && "00".equals(mData.get(i).getHour())){
				flagMap.put(lineX, times[i]);
				//画竖线
				drawDashRow((int)lineX, top, top + sideHeight * len, mDash, canvas );
			}
			int hour = 0;
			try {
				hour  = Integer.parseInt(mData.get(i).getHour());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Matched by day of year and hour, not by year; this point gets a two-character label
			// below the axis instead of an hour label.
			if( now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)  && now.get(Calendar.HOUR_OF_DAY) == hour){
				text = "当";
				textPaint.setFakeBoldText(true);
				textPaint.setColor(Color.parseColor("#666666"));
				canvas.drawText(text, lineX - textPaint.measureText(text) / 2, (top + sideHeight * 7 + longSpace ) + bigTextHeight, textPaint);
				text = "前";
				canvas.drawText(text, lineX - textPaint.measureText(text) / 2, (top + sideHeight * 7 + longSpace ) + bigTextHeight * 2, textPaint);
			}else{
				// Other points at index multiples of six, except the first, show their value above
				// the dot and their hour over a second line below the axis.
				if(i % 6 == 0  && i != 0 ){
					textPaint.setFakeBoldText(false);
					textPaint.setColor(Color.parseColor("#999999"));
					if(i % 6 == 0){
						text = "" + value[i];
						wid = textPaint.measureText(text);
						canvas.drawText(text, (lineX - wid / 2), newStopY - radius_m - longSpace, textPaint);
					}
					if(i == value.length - 1){
					}
					
					text = "时";
					canvas.drawText(text, lineX - textPaint.measureText(text) / 2, (top + sideHeight * 7 + longSpace ) + bigTextHeight * 2, textPaint);
					
					text = mData.get(i).getHour();
					canvas.drawText(text, lineX - textPaint.measureText(text) / 2, (top + sideHeight * 7 + longSpace ) + bigTextHeight, textPaint);
				}
			}
			lineX  = newStartX;
			stopY = newStopY;
		}
		
		//画点
		startX = sideWidth + sideWidth / 2;
		for (i = 0; i < value.length; i++) {
			if(value[i] < 0){
				continue;
			}
			stopY = getStopY(value[i]);
			mMainPaint.setColor(SystemUtils.aqiColorValue(value[i]));
			// Points at index multiples of six and the last point get a ring: a coloured circle
			// with a smaller white one on top.
			if(i % 6 == 0  || i == value.length - 1 ){
				//大圆
				canvas.drawCircle(startX, stopY, radius_m, mMainPaint);
				//小圆
				canvas.drawCircle(startX, stopY, radius_s, circlePaint);
			}else{
				canvas.drawCircle(startX, stopY, radius_s, mMainPaint);
			}

			c.setTimeInMillis(times[i] * 1000);
			c.get(Calendar.HOUR_OF_DAY);
			int hour = 0;
			try {
				hour  = Integer.parseInt(mData.get(i).getHour());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if( now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)  && now.get(Calendar.HOUR_OF_DAY) == hour){
				// mDash is restyled for the current-hour marker, thicker and in the point's
				// colour, and runs from just below the dot down to the axis.
				mDash.setStrokeWidth(mStrokeWidth);
				mDash.setColor(SystemUtils.aqiColorValue(value[i]));
				drawDashRow((int)startX, (int)stopY +(radius_m + 1) / 2, top + sideHeight * 7, mDash, canvas);
				//画图标
				if(mIndex == null || mIndexResId != 0 ){
					mIndex = BitmapLoader.loadBitmap(0, getContext());
					mIndexResId = 0;
				}
				
				canvas.drawBitmap(mIndex, startX - mIndex.getWidth() / 2, stopY - mIndex.getHeight() - longSpace, mMainPaint);
				wid = textPaint.measureText(value[i] + "");
				textPaint.setColor(Color.WHITE);
				// The value over the marker uses the smaller size mWidth / 30.
				textPaint.setTextSize(mWidth / 30);
				canvas.drawText(value[i] + "", startX - wid / 2, stopY - mIndex.getHeight() / 2 - longSpace + 7, textPaint);
				
				//画文字
				text = SystemUtils.aqiAirQualityText(value[i]);
				mMainPaint.setTextSize(bigTextHeight + 1);
				canvas.drawText(text, startX - mMainPaint.measureText(text) / 2, stopY - mIndex.getHeight() - longSpace * 2, mMainPaint);
				//还原画笔
				mMainPaint.setTextSize(textHeight);
			}
			
			// Restores the label size; 33 * mWidth / 1080 equals bigTextHeight from the
			// constructor.
			textPaint.setTextSize(33 * mWidth / 1080);
			startX += interval;
		}

		Set<Map.Entry<Float, Long>> entrySet = flagMap.entrySet();
		textPaint.setColor(Color.parseColor("#999999"));
		// Each date label names the day before a midnight and is centred between that midnight's x
		// and the previous one, starting one column in; it is skipped when the gap is narrower
		// than the text.
		float preX = sideWidth;
		for (Map.Entry<Float, Long> entry : entrySet) {
			float subSide = (entry.getKey() +  preX) / 2f;
			c.setTimeInMillis(entry.getValue() * 1000);
			c.add(Calendar.DAY_OF_YEAR, -1);
			text = (c.get(Calendar.MONTH) + 1) +"月" + c.get(Calendar.DATE) + "日";
			wid = textPaint.measureText(text);
			if(entry.getKey() - preX > wid){
				canvas.drawText(text, subSide - wid / 2, sideHeight * 9 + top  - textHeight, textPaint );
			}
			
			preX = entry.getKey();
		}
		// When at least one midnight was found, c still holds the day before the last one, so
		// adding a day gives the day that starts there; that label is centred between the midnight
		// and the screen's right edge.
		c.add(Calendar.DAY_OF_YEAR, 1);
		text = (c.get(Calendar.MONTH) + 1) +"月" + c.get(Calendar.DATE) + "日";
		wid = textPaint.measureText(text);
		if( SystemUtils.getScreenWidth(this.getContext()) - preX > wid){
			canvas.drawText(text, (preX + SystemUtils.getScreenWidth(this.getContext()) - wid) / 2, sideHeight * 9 + top - textHeight, textPaint );
		}
		super.dispatchDraw(canvas);
	}


	/**
	 * Returns a y for an AQI: the offset inside its band, placing the band's lower bound at the
	 * band's bottom, plus the band's top. Bands 1-4 span 50 points, band 5 spans 100 and band 6
	 * spans 200. Example with maxlevel 3, realHeight 180, top 87 and sideHeight 90: 75 is level 2,
	 * n = 25 * 180 / 50 = 90, y = 90 + 180 + 87 + 90 = 447. Negative values count as 0, and values
	 * above 500 keep n at 0.
	 */
	private float getStopY(int v){
		float n = 0;
		int level = getLevel(v);
		
		int tempV = v < 0 ? 0 : v;
		if(tempV <= 50){
			n = (50 - tempV) * realHeight / 50;
		}else if(tempV <= 100){
			n = (100 - tempV) * realHeight / 50;
		}else if(tempV <= 150){
			n = (150 - tempV) * realHeight / 50;
		}else if(tempV <= 200){
			n = (200 - tempV) * realHeight / 50;
		}else if(tempV <= 300){
			n = (300 - tempV) * realHeight / 100;
		}else if(tempV <= 500){
			n = (500 - tempV) * realHeight / 200;
		}
		
		return n + ((maxlevel - level) * realHeight + top + sideHeight);
	}
	
	/**
	 * Draws a horizontal line dashed 10 px on and 10 px off; the dash effect stays set on p after
	 * the call.
	 */
	public void drawDashLine(int startX,int endX , int y , Paint p ,  Canvas canvas){
		Path path = new Path();
		path.moveTo(startX, y);
		path.lineTo(endX, y);
		//float[] intervals, float phase
		p.setPathEffect(new DashPathEffect(new float[] { 10, 10, 10, 10 }, 1));
		canvas.drawPath(path, p);
	}
	
	/**
	 * Vertical form of the dashed line; the effect stays on p, so later strokes with mDash are
	 * dashed too.
	 */
	public void drawDashRow(int x , int startY,int endY , Paint p ,  Canvas canvas){
		Path path = new Path();
		path.moveTo(x, startY);
		path.lineTo(x, endY);
		//float[] intervals, float phase
		p.setPathEffect(new DashPathEffect(new float[] { 10, 10, 10, 10 }, 1));
		canvas.drawPath(path, p);
	}
	
	/**
	 * Draws a 6 px vertical stripe at x. The header row segment takes the colour of the value just
	 * above the top band, then each band's segment takes a value from that band, following the
	 * same sideHeight and realHeight layout as the grid.
	 */
	public void drawColorRow(int x ,int startY, Canvas canvas){
		int [] n = new int [] {501 , 500, 300, 200, 150, 100, 50};
		
		Paint p = new Paint();
		p.setStrokeWidth(6);
		p.setColor(SystemUtils.aqiColorValue(n[6 - maxlevel]));
		int top = startY;
		
		canvas.drawLine(x , top, x, top + sideHeight, p);
		top += sideHeight;
		for (int i = 1; i < maxlevel + 1; i++) {
			p.setColor(SystemUtils.aqiColorValue(n[6 - maxlevel + i]));
			canvas.drawLine(x , top, x, top + realHeight, p);
			top += realHeight;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	// Ignores the parent's constraints: width is the screen width and height is nine header
    	// rows plus top.
    	setMeasuredDimension(SystemUtils.getScreenWidth(this.getContext()), sideHeight * 9 + top);
    }
}
