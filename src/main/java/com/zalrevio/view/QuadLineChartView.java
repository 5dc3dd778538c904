/*
 * Draws a horizontally scrollable AQI trend chart, hourly or daily, as coloured curve segments
 * over a seven-band grid. setHourData or setDayData filters the list and turns each value into a
 * point one sideWidth apart, with its height taken from getHeight. It then derives midpoints and
 * control points, which drawBezier later uses to draw the curve. onMeasure sizes the view from the
 * list length, and onDraw paints the grid, labels, curve and dots. setCurrentAqi must run before a
 * data setter for the live value to replace the first point; currentAqi is reset by each setter
 * and moved by getIndexY.
 */
package com.zalrevio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.HourData;
import com.zalrevio.tools.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class QuadLineChartView extends RelativeLayout {

    public static final int TYPE_HOUR_HISTORY = 0;
    public static final int TYPE_DAY_HISTORY = 1;
    Paint textPaint = new Paint();
    Paint mLine = new Paint();
    Paint mDashLine = new Paint();
    Paint circlePaint = new Paint();
    /**
     * Scaled and truncated in the constructor: at density 3 it becomes (int) 7.5 = 7.
     */
    private float radius = 2.5f;

    private List<HourData> mHourData;
    private List<AreaWeatherInfo.AqiFuture> mDayData;
    private int mWidth;
    /**
     * Horizontal gap between points, one eighth of the screen width; point i sits at x = (i + 1) *
     * sideWidth.
     */
    private int sideWidth;
    /**
     * Height of one AQI level band after scaling; the grid holds seven such bands between top and
     * y_deadline.
     */
    private int sideHeight = 18;
    private int mStrokeWidth = 1;
    private String[] hourTimes;
    private long[] dayTimes;
    private int[] dayValue;
    private int[] hourValue;
    /**
     * Stays -1 until a data setter runs; drawing and measuring choose the hour or day arrays from
     * it.
     */
    public int mType = -1;
    float density;
    /**
     * Live AQI from setCurrentAqi, substituted for the first point when it falls on the current
     * hour or day.
     */
    int mCurrentAqi;
    /**
     * AQI reported by getAqiDesc and getAqiIndexBg; each data setter sets it to the first value
     * and getIndexY to the scrolled-to value.
     */
    int currentAqi = 0;
    int top = 40;
    int bottom = 37;

    public int getType() {
        return mType;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Baseline y where a height of 0 would sit: top + 7 * sideHeight, e.g. 120 + 7 * 54 = 498 at
     * density 3. The axis line and tick labels are drawn offset below it.
     */
    int y_deadline;
    private int offset = 10;

    //曲线的三个点集合
    List<Point> startList = new ArrayList<Point>();
    /**
     * Midpoints of consecutive data points, one fewer than startList.
     */
    List<Point> midList = new ArrayList<Point>();
    /**
     * Midpoints of consecutive midList entries, two fewer than startList.
     */
    List<Point> mMidList = new ArrayList<Point>();
    /**
     * Two control points per mMidList entry; empty when there are fewer than three points.
     */
    List<Point> mControlList = new ArrayList<Point>();

    public QuadLineChartView(Context context) {
        this(context, null);
    }

    public QuadLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWidth = CommonUtils.getScreenWidth(context);
        // Sizes are laid out for a 360-unit-wide screen and multiplied by this factor; a
        // 1080-pixel screen gives 3, so top becomes 120 and sideHeight 54.
        density = mWidth / 360f;
        top *= density;
        bottom *= density;
        radius = (int) (radius * density);
        sideWidth = mWidth / 8;
        sideHeight *= density;
        mStrokeWidth *= density;
        setWillNotDraw(false);
        textPaint.setTextSize(12 * density);
        textPaint.setAntiAlias(true);
        int startY = top;
        // Needs top and sideHeight already scaled, so it must come after their multiplication.
        y_deadline = startY + sideHeight * 7;
        mLine.setAntiAlias(true);
        mDashLine.setAntiAlias(true);
        mDashLine.setStyle(Paint.Style.STROKE);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);
        offset *= density;
    }

    /**
     * Only the two-argument constructor scales the sizes and configures the paints; this one
     * leaves the field defaults.
     */
    public QuadLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置小时数据
     *
     * @param list
     */
    public void setHourData(List<HourData> list) {
        // The list is kept and filtered in place by initData, so later index lookups into
        // mHourData line up with hourValue.
        this.mHourData = list;
        mType = TYPE_HOUR_HISTORY;
        initData();
        try {
            // When no values remain, the array access throws and is caught, leaving currentAqi
            // unchanged.
            currentAqi = hourValue[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestLayout();
    }

    /**
     * 统计图表中当日实时aqi
     *
     * @param currentAqi
     */
    public void setCurrentAqi(int currentAqi) {
        // Only stored; it takes effect at the next setHourData or setDayData, so call it first.
        this.mCurrentAqi = currentAqi;
    }

    /**
     * 设置日级别的数据
     *
     * @param list
     */
    public void setDayData(List<AreaWeatherInfo.AqiFuture> list) {
        this.mDayData = list;
        mType = TYPE_DAY_HISTORY;
        try {
            initDayData();
            currentAqi = dayValue[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestLayout();
    }

    private void initDayData() {
        List<AreaWeatherInfo.AqiFuture> data = mDayData;
        // Null entries are removed from the caller's list; stepping i back keeps the element that
        // slides into the removed slot from being skipped.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) == null) {
                data.remove(i);
                i--;
                continue;
            }
        }
        int length = data.size();
        dayTimes = new long[length];
        dayValue = new int[length];
        startList.clear();
        int x = 0;
        for (int i = 0; i < length; i++) {
            // The date string is treated as seconds and multiplied to milliseconds for Calendar.
            dayTimes[i] = Long.parseLong(data.get(i).getDate()) * 1000;
            if (i == 0) {//当日
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dayTimes[0]);
                Calendar currentC = Calendar.getInstance();
                // Matches on day of year alone; on a match the live mCurrentAqi replaces the
                // listed AQI.
                if (calendar.get(Calendar.DAY_OF_YEAR) == currentC.get(Calendar.DAY_OF_YEAR)) {
                    dayValue[0] = mCurrentAqi;
                } else {
                    dayValue[i] = Integer.parseInt(data.get(i).getAqi());
                }
            } else {
                dayValue[i] = Integer.parseInt(data.get(i).getAqi());
            }

            // x starts at sideWidth, so no point sits on the left edge.
            x += sideWidth;
            int y = y_deadline - getHeight(dayValue[i]);
            Point point = new Point(x, y);
            startList.add(point);
        }
        initBezierPoints();
    }

    private void initBezierPoints() {
        //中间点 从小时中间的点开始，逐个画二次贝塞尔曲线至最后一个点
        midList.clear();
        // For points (135,400), (270,300), (405,400) this gives midpoints (202,350) and (337,350);
        // integer division truncates 202.5.
        for (int i = 1; i < startList.size(); i++) {
            Point startPoint = startList.get(i - 1);
            Point endPoint = startList.get(i);
            Point point = new Point((startPoint.x + endPoint.x) / 2, (startPoint.y + endPoint.y) / 2);
            midList.add(point);
        }
        mMidList.clear();
        // Continuing the example, the single second-level midpoint is (269,350).
        for (int i = 1; i < midList.size(); i++) {
            Point startPoint = midList.get(i - 1);
            Point endPoint = midList.get(i);
            Point point = new Point((startPoint.x + endPoint.x) / 2, (startPoint.y + endPoint.y) / 2);
            mMidList.add(point);
        }
        initControlPoints(startList, midList, mMidList);
    }

    private void initData() {
        try {
            View pView = (View) getParent();
            // A null or empty list hides this view and its parent and leaves the arrays and point
            // lists from the previous data. getParent must return a View, or the cast throws and
            // the outer catch ends setup.
            if (null == mHourData || mHourData.size() == 0) {
                pView.setVisibility(View.GONE);
                setVisibility(View.GONE);
                return;
            }
            pView.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
            List<HourData> data = mHourData;
            for (int i = 0; i < data.size(); i++) {
                // Entries with an AQI of -1 are dropped along with nulls, with the same step-back
                // as initDayData.
                if (data.get(i) == null || data.get(i).getAqi()==-1) {
                    data.remove(i);
                    i--;
                    continue;
                }
            }
            int length = data.size();
            hourTimes = new String[length];
            hourValue = new int[length];
            startList.clear();
            int x = 0;
            for (int i = 0; i < length; i++) {
                hourTimes[i] = data.get(i).getHour();
                try {
                    if (i == 0) {
                        // hourTimes[0] must parse as an integer hour; if not, the catch leaves
                        // hourValue[0] at 0 and the point is still placed.
                        int currentIndex = Integer.parseInt(hourTimes[0]);
                        Calendar calendar = Calendar.getInstance();
                        // 小时数据。如果是当日数据，则第一个点数据是当前aqi
                        if (currentIndex == calendar.get(Calendar.HOUR_OF_DAY)) {
                            hourValue[0] = mCurrentAqi;
                        }else{
                            hourValue[i] = data.get(i).getAqi();
                        }
                    } else {
                        hourValue[i] = data.get(i).getAqi();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                x += sideWidth;
                int y = y_deadline - getHeight(hourValue[i]);
                Point point = new Point(x, y);
                startList.add(point);
            }
            initBezierPoints();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算最终曲线适合下边界的高度
     *
     * @param currentValue
     * @return
     */
    public int getHeight(int currentValue) {
        // Maps an AQI value to pixels above y_deadline, one sideHeight band per level from
        // CommonUtils.getAqiLevel. Levels up to 4 spread 50 AQI units over a band, level 5 spreads
        // 100 units from 200, and level 6 spreads 200 units from 300; other levels get only the
        // (level - 1) bands. For 75 at level 2 with sideHeight 54: (75 + 50 - 100) * 54 / 50 = 27,
        // plus 54, gives 81.
        int height = 0;
        int level = CommonUtils.getAqiLevel(currentValue);
        if (level <= 4) {
            height = (currentValue + 50 - 50 * level) * sideHeight / 50;
        } else if (level == 5) {
            height = (currentValue - 200) * sideHeight / 100;
        } else if (level == 6) {
            height = (currentValue - 300) * sideHeight / 200;
        }
        height += (level - 1) * sideHeight;
        return height;
    }

    /**
     * Draws the date header, then the grid: a line at top, six fainter lines one sideHeight apart,
     * and the axis line offset below y_deadline. drawBezier then adds ticks, labels, curve and
     * dots. In hour mode nothing is drawn without hour data.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Calendar calendar = Calendar.getInstance();
        textPaint.setColor(Color.WHITE);
        if (mType == TYPE_HOUR_HISTORY) {
            if (null == mHourData || mHourData.size() == 0) {
                return;
            }
            // The header shows the month and day of the first hour entry; day mode shows only the
            // current month.
            long time = Long.parseLong(mHourData.get(0).getDay()) * 1000;
            calendar.setTimeInMillis(time);
            StringBuilder builder = new StringBuilder();
            builder.append(calendar.get(Calendar.MONTH) + 1).append("月").append(calendar.get(Calendar.DATE)).append("日");
            String date = builder.toString();
            canvas.drawText(date, 15 * density, 28 * density, textPaint);
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(calendar.get(Calendar.MONTH) + 1).append("月");
            String date = builder.toString();
            canvas.drawText(date, 15 * density, 28 * density, textPaint);
        }
        mLine.setStrokeWidth(mStrokeWidth);
        mLine.setColor(Color.parseColor("#33ffffff"));
        int sY = top;
        canvas.drawLine(0, sY, getMeasuredWidth(), sY, mLine);
        sY += sideHeight;
        mLine.setColor(Color.parseColor("#1affffff"));
        mLine.setStrokeWidth(1);
        for (int i = 0; i < 6; i++) {
            canvas.drawLine(0, sY, getMeasuredWidth(), sY, mLine);
            sY += sideHeight;
        }
        mLine.setColor(Color.parseColor("#33ffffff"));
        mLine.setStrokeWidth(mStrokeWidth);
        // After the loop sY equals top + 7 * sideHeight, which is y_deadline, so this axis sits
        // offset below the baseline.
        canvas.drawLine(0, sY + offset, getMeasuredWidth(), sY + offset, mLine);
        drawBezier(canvas);
        super.onDraw(canvas);
    }

    /**
     * Draws a tick and a label under the axis for each point, then the curve as one path per
     * segment so each segment can take its own colour, then a dot per point.
     */
    private void drawBezier(Canvas canvas) {
        int[] averagePoint;
        if (mType == TYPE_HOUR_HISTORY) {
            averagePoint = hourValue;
        } else {
            averagePoint = dayValue;
        }
        Calendar calendar = Calendar.getInstance();
        //分割点 每天的0点的位置前面需要标注日期
        int x = 0;
        mLine.setStrokeWidth((int) (1.5 * density));
        textPaint.setColor(Color.WHITE);
        int previousMonth = 0;
        for (int i = 0; i < averagePoint.length; i++) {
            x += sideWidth;
            // The tick spans the 10 pixels just above the axis line.
            canvas.drawLine(x, y_deadline + offset - 10, x, y_deadline + offset, mLine);
            String textString = "";
            int currentMonth = 0;
            if (mType == TYPE_HOUR_HISTORY) {
                // Single-digit hours are padded, so "7" becomes "07:00".
                if (hourTimes[i].length() < 2) {
                    textString = "0" + hourTimes[i] + ":00";
                } else {
                    textString = hourTimes[i] + ":00";
                }
                if (i == 0 && calendar.get(Calendar.HOUR_OF_DAY) == Integer.parseInt(hourTimes[0])) {
                    textString = "当前";
                }
                // A midnight entry other than the first marks a new day, whose date goes in the
                // header row above it; mHourData indexes match hourTimes because both come from
                // the same filtered list.
                if (i != 0 && "00".equals(hourTimes[i])) {
                    calendar.setTimeInMillis(Long.parseLong(mHourData.get(i).getDay()) * 1000);
                    StringBuilder builder = new StringBuilder();
                    builder.append(calendar.get(Calendar.MONTH) + 1).append("月").append(calendar.get(Calendar.DATE)).append("日");
                    String date = builder.toString();
                    float width = textPaint.measureText(date);
                    canvas.drawText(date, x - width / 2, 28 * density, textPaint);
                }
            } else {
                calendar.setTimeInMillis(dayTimes[i]);

                int day = calendar.get(Calendar.DATE);
                currentMonth = calendar.get(Calendar.MONTH) + 1;
                StringBuilder builder = new StringBuilder();
                builder.append(currentMonth).append("/").append(day);
                textString = builder.toString();
                if (i == 0) {
                    Calendar instance = Calendar.getInstance();
                    if (calendar.get(Calendar.DAY_OF_YEAR) == instance.get(Calendar.DAY_OF_YEAR)) {
                        textString = "今日";
                    }
                }
                builder = new StringBuilder();
                builder.append(currentMonth).append("月");
                String date = builder.toString();
                // previousMonth starts at 0 and is updated on each pass, so a month name appears
                // above the first point of each later month but never above index 0.
                if (i != 0 && currentMonth != previousMonth) {
                    float width = textPaint.measureText(date);
                    canvas.drawText(date, x - width / 2, 28 * density, textPaint);
                }
            }
            float width = textPaint.measureText(textString);
            canvas.drawText(textString, x - width / 2, y_deadline + offset + 20 * density, textPaint);
            previousMonth = currentMonth;
        }

        //曲线
        Path path = new Path();
        Paint paint = new Paint();
        paint.setStrokeWidth(mStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        for (int i = 0; i < startList.size() - 1; i++) {
            String lColor = CommonUtils.getAqiColor(averagePoint[i]);
            String rColor = CommonUtils.getAqiColor(averagePoint[i + 1]);
            // Segments whose ends share a colour are solid; otherwise a gradient runs from one
            // point to the next.
            if (lColor.equals(rColor)) {
                paint.setShader(null);
                paint.setColor(Color.parseColor(lColor));
            } else {
                Shader mShader = new LinearGradient(startList.get(i).x, startList.get(i).y, startList.get(i + 1).x,
                        startList.get(i + 1).y, Color.parseColor(lColor), Color.parseColor(rColor),
                        Shader.TileMode.MIRROR);
                paint.setShader(mShader);
            }
            // With n points the first and last segments are quadratic and the inner ones cubic.
            // For n = 2 mControlList is empty and the midpoint serves as control; this branch also
            // wins when i is both 0 and n - 2.
            if (i == 0) {
                path.moveTo(startList.get(i).x, startList.get(i).y);
                Point control = mControlList.isEmpty() ? midList.get(i) : mControlList.get(i);
                path.quadTo(control.x, control.y, startList.get(i + 1).x, startList.get(i + 1).y);
                canvas.drawPath(path, paint);
                path.reset();
            } else if (i < startList.size() - 2) {
                path.moveTo(startList.get(i).x, startList.get(i).y);
                // Segment i uses the second control of pair i - 1 and the first of pair i, both at
                // the x of that segment's midpoint.
                path.cubicTo(mControlList.get(i * 2 - 1).x, mControlList.get(i * 2 - 1).y,
                        mControlList.get(i * 2).x, mControlList.get(i * 2).y,
                        startList.get(i + 1).x, startList.get(i + 1).y);
                canvas.drawPath(path, paint);
                path.reset();
            } else if (i == startList.size() - 2) {
                path.moveTo(startList.get(i).x, startList.get(i).y);
                path.quadTo(mControlList.get(mControlList.size() - 1).x, mControlList.get(mControlList.size() - 1).y,
                        startList.get(i + 1).x, startList.get(i + 1).y);
                canvas.drawPath(path, paint);
                path.reset();
            }
        }

        textPaint.setColor(Color.parseColor("#a6ffffff"));
        for (int i = 0; i < startList.size(); i++) {
            int color = averagePoint[i];
            String key = CommonUtils.getAqiColor(color);
            String value = CommonUtils.getAqiLabel(color);
            circlePaint.setColor(Color.parseColor(key));
            // The first point gets a dashed line down to the axis; in day mode it also gets a
            // translucent halo of radius + 5 * density under a slightly larger solid dot.
            if(i==0 && mType==TYPE_DAY_HISTORY){
                circlePaint.setAlpha(89);
                canvas.drawCircle(startList.get(i).x, startList.get(i).y, radius + 5 * density, circlePaint);
                circlePaint.setAlpha(255);
                mDashLine.setColor(Color.parseColor("#bfffffff"));
                mDashLine.setStrokeWidth(density / 2);
                drawDashRow(startList.get(0).x, y_deadline+offset, startList.get(0).y, mDashLine, canvas);
                canvas.drawCircle(startList.get(i).x, startList.get(i).y, radius + density, circlePaint);
            }else if(i==0 && mType == TYPE_HOUR_HISTORY){
                mDashLine.setColor(Color.parseColor("#bfffffff"));
                mDashLine.setStrokeWidth(density / 2);
                drawDashRow(startList.get(0).x, y_deadline+offset, startList.get(0).y, mDashLine, canvas);
                canvas.drawCircle(startList.get(i).x, startList.get(i).y, radius, circlePaint);
            }else {
                canvas.drawCircle(startList.get(i).x, startList.get(i).y, radius, circlePaint);
            }
            // Only day mode labels each dot with its AQI label, 10 * density above it.
            if (mType == TYPE_DAY_HISTORY) {
                float width = textPaint.measureText(value);
                canvas.drawText(value, startList.get(i).x - width / 2, startList.get(i).y - 10 * density, textPaint);
            }
        }
    }

    /**
     * Reflects whichever setter or getIndexY call last set currentAqi.
     */
    public String getAqiDesc() {
        return currentAqi + " " + CommonUtils.getAqiDescription(currentAqi);
    }

    /**
     * Adds level - 1 to a fixed base id, so consecutive levels give consecutive ids.
     */
    public int getAqiIndexBg() {
        int currentLevel = CommonUtils.getAqiLevel(currentAqi);
        return 2130837569 + (currentLevel - 1);
    }

    /**
     * Returns the curve's y at position contentWidth + scrollX by straight-line interpolation
     * between neighbouring data points, and sets currentAqi to the value at that index. The
     * quotient by sideWidth must be a valid index. With sideWidth 135 and position 337, index is 2
     * and tempX is 67, so y moves 67/135 of the way from point 2 toward point 3.
     */
    public int getIndexY(int contentWidth, int scrollX) {
        int indexY = 0;
        if (startList.size() <= 1) {
            indexY = 0;
        } else {
            int index = (contentWidth + scrollX) / sideWidth;
            if (mType == TYPE_HOUR_HISTORY) {
                currentAqi = hourValue[index];
            } else {
                currentAqi = dayValue[index];
            }

            // The last point has no right neighbour, so its own y is returned.
            if (index > startList.size() - 2) {
                indexY = startList.get(index).y;
            } else {
                int tempX = (contentWidth + scrollX) % sideWidth;
                int y = tempX * (startList.get(index + 1).y - startList.get(index).y) / (startList.get(index
                        + 1).x - startList.get(index).x);
                indexY = startList.get(index).y + y;
            }
        }
        return indexY;
    }

    /**
     * 控制点 中点连线的中点坐标为准，连线的延长线，与中间点和最后一个点连线的 交点 另一条中点连线
     * 与中间点和起始点连线的交点 在中间点和中点连线上找一个点，分别连接起始点和最后一个点
     *
     * @param startList 原始点
     * @param midList   中点 从小时中间的点开始，逐个画二次贝塞尔曲线至最后一个点
     * @param mMidList  第二层的中点
     */
    private void initControlPoints(List<Point> startList, List<Point> midList, List<Point> mMidList) {
        // For each second-level midpoint, its two neighbouring midpoints are shifted vertically by
        // the gap between it and the shared data point, so the line through the pair passes at
        // that point's height. In the example the shift is 300 - 350 = -50, giving controls
        // (202,300) and (337,300).
        mControlList.clear();
        for (int i = 0; i < mMidList.size(); i++) {
            Point controlPoint1 = new Point();
            Point controlPoint2 = new Point();
            controlPoint1.x = midList.get(i).x;
            controlPoint1.y = midList.get(i).y + (startList.get(i + 1).y - mMidList.get(i).y);
            controlPoint2.x = midList.get(i + 1).x;
            controlPoint2.y = midList.get(i + 1).y + (startList.get(i + 1).y - mMidList.get(i).y);
            mControlList.add(controlPoint1);
            mControlList.add(controlPoint2);
        }
    }

    /**
     * 在画布上绘制水平方向的虚线
     *
     * @param start 起点x
     * @param stop  终点x
     * @param y     当前y
     * @param p     画笔
     * @param c     画布
     */
    public void drawDashLine(int start, int stop, int y, Paint p, Canvas c) {
        // Sets the dash effect on the passed paint, where it stays for later drawing; dashes and
        // gaps are 10 pixels, with phase 1.
        Path path = new Path();
        path.moveTo(start, y);
        path.lineTo(stop, y);
        PathEffect effects = new DashPathEffect(new float[]{10, 10, 10, 10}, 1);
        p.setPathEffect(effects);
        c.drawPath(path, p);
    }

    /**
     * 在画布上绘制竖直方向的虚线
     *
     * @param x       当前x
     * @param start   起点y
     * @param stop    终点y
     * @param p       画笔
     * @param c       画布
     */
    public void drawDashRow(int x, int start, int stop, Paint p, Canvas c) {
        // Same 10-pixel dashes with phase 0, drawn vertically from start to stop; here it runs
        // from the axis up to the first point.
        Path path = new Path();
        path.moveTo(x, start);
        path.lineTo(x, stop);
        PathEffect effects = new DashPathEffect(new float[]{10, 10, 10, 10}, 0);
        p.setPathEffect(effects);
        c.drawPath(path, p);
    }

    /**
     * Width gives one sideWidth per entry plus one, but never less than the screen: 24 entries on
     * a 1080-pixel screen give 1080 * 25 / 8 = 3375. Height is seven bands plus top, bottom and
     * offset, 639 at density 3. The list chosen by mType must be set before measuring.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int parentWidth = mType == TYPE_HOUR_HISTORY ?
                (mHourData.size() < 7 ? CommonUtils.getScreenWidth(getContext()) : CommonUtils.getScreenWidth
                        (getContext()) * (mHourData.size() + 1) / 8)
                : (mDayData.size() < 7 ? CommonUtils.getScreenWidth(getContext()) : CommonUtils.getScreenWidth
                (getContext()) * (mDayData.size() + 1) / 8);
        setMeasuredDimension(parentWidth, sideHeight * 7 + top + bottom + offset);
    }

}
