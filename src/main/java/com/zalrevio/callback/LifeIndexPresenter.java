/*
 * Presenter for the life-index section of a weather screen. The constructor and refresh run the
 * same three steps in order: buildIndexList picks the index data that matches the selected day and
 * the data's date flag, bindIndexView fills the clothing card and the grid, and updateLimitInfo
 * shows the driving-restriction line. indexList, iconResList and coloredIconResList are parallel
 * lists rebuilt together. The grid adapter and the click listeners read them by position.
 * setLunarLevel fills the calendar cell afterwards, and clearIndexes empties the lists and drops
 * the adapter so the next bind creates a new one.
 */
package com.zalrevio.callback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrevio.R;
import com.zalrevio.activity.WebViewActivity;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.LimitInfo;
import com.zalrevio.bean.LiveZhiShu;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.SystemUtils;
import com.zalrevio.view.CustomGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LifeIndexPresenter {
    
    /**
     * Root of the section's views; when it is null, binding and the limit line are skipped.
     */
    private View rootView;
    /**
     * Visible grid items in indexNames order; package-private because IndexItemClickListener reads
     * it by the tapped position.
     */
    List<LiveZhiShu> indexList = new ArrayList<LiveZhiShu>();
    /**
     * Icon for each indexList position, used when the item's level color is not red; always the
     * same length as indexList.
     */
    private List<Integer> iconResList = new ArrayList<Integer>();
    /**
     * Icon for each indexList position, used when the item's level color is "red".
     */
    private List<Integer> coloredIconResList = new ArrayList<Integer>();
    Context context;
    AreaWeatherInfo weatherInfo;
    BaseArea area;
    boolean isToday;
    private LifeIndexAdapter adapter;
    /**
     * Calendar cell created once and reused on every rebuild, so a level set by setLunarLevel
     * survives refresh and clearIndexes.
     */
    private LiveZhiShu lunarIndex;
    /**
     * Clothing index found in the current data, or null, which hides the whole section in
     * bindIndexView.
     */
    LiveZhiShu clothingIndex;
    /**
     * Set when today's date flag is outside the handled range; computeTempChange then leaves both
     * texts null.
     */
    private boolean outOfRange;
    /**
     * Comparison day's range suffix, such as " (昨天10~18℃)".
     */
    private String tempRangeText;
    /**
     * Temperature change summary for the clothing card; null when it cannot be computed.
     */
    String tempChangeText;
    OneDayWeather dayWeather;
    OneDayWeather compareWeather;
    /**
     * In-memory copy of the stored lunar click count, kept by IndexItemClickListener.
     */
    int lunarClickCount = 0;
    /**
     * Temperature difference, in degrees, up to which a change counts as steady in
     * computeTempChange.
     */
    private final int fixedValue = 2;
    
    /**
     * Grid order. "农历" is always shown, and the others only when the data has an item of that
     * name. Position i matches position i of both icon arrays.
     */
    private String[] indexNames = new String[] {
            "农历",
            "雨伞指数",
            "过敏指数",
            "感冒指数",
            "紫外线指数",
            "晾晒指数",
            "晨练指数",
            "钓鱼指数"
    };
    
    /**
     * Icons used when an item's level color is "red"; indexed like indexNames.
     */
    private int[] indexIconsAlt = new int[] {
            R.drawable.live_calendar,
            R.drawable.live_san_yes,
            R.drawable.live_guoming_yes,
            R.drawable.live_yao_yes,
            R.drawable.live_yanjing_yes,
            R.drawable.live_yifu_yes,
            R.drawable.live_chenlian_yes,
            R.drawable.live_diaoyu_yes
    };
    
    private int[] indexIcons = new int[] {
            R.drawable.live_calendar,
            R.drawable.live_san_yes,
            R.drawable.live_guoming_yes,
            R.drawable.live_yao_yes,
            R.drawable.live_yanjing_yes,
            R.drawable.live_yifu_yes,
            R.drawable.live_chenlian_yes,
            R.drawable.live_diaoyu_yes
    };
    
    /**
     * Clothing level names matched by exact text; the advice at the same index in levelAdvice is
     * shown. Example: "天气舒适" at index 2 gives "建议穿长袖牛仔裤等服装".
     */
    private String[] levelNames = new String[] {
            "天气炎热",
            "天气较热",
            "天气舒适",
            "天气较舒适",
            "天气稍凉",
            "天气凉",
            "天气冷",
            "天气寒冷",
            "天气热",
            "天气较冷"
    };
    
    private String[] levelAdvice = new String[] {
            "建议穿薄型T恤短裤等夏装",
            "建议穿短袖七分裤等夏装",
            "建议穿长袖牛仔裤等服装",
            "建议穿薄型套装等服装",
            "建议穿夹衣或西服套装",
            "建议穿厚外套加毛衣",
            "建议穿棉衣加羊毛衫等冬装",
            "建议穿厚羽绒服等隆冬服装",
            "建议穿薄型T恤短裤等夏装",
            "建议穿棉衣加羊毛衫等冬装"
    };
    
    /**
     * weatherInfo must be non-null, because buildIndexList reads its date flag without a check.
     */
    public LifeIndexPresenter(View rootView, AreaWeatherInfo weatherInfo, 
            Context context, boolean isToday, BaseArea area) {
        this.context = context;
        this.isToday = isToday;
        this.weatherInfo = weatherInfo;
        this.rootView = rootView;
        this.area = area;
        buildIndexList();
        bindIndexView();
        updateLimitInfo();
    }
    

    /***
     * 全面刷新界面
     * @param rootView 根布局view
     * @param context context
     * @param area 地区
     * @param areaWeatherInfo 天气数据
     * @param isToday 切换到今天或者明日
     */
    public void refresh(View rootView, Context context, BaseArea area,
            AreaWeatherInfo areaWeatherInfo, boolean isToday) {
        // All inputs are replaced before rebuilding. The adapter is kept, so the grid is notified
        // instead of getting a new adapter.
        this.context = context;
        this.rootView = rootView;
        this.area = area;
        this.isToday = isToday;
        this.weatherInfo = areaWeatherInfo;
        buildIndexList();
        bindIndexView();
        updateLimitInfo();
    }

    
    
    /**
     * 建立生活指数信息列表
     */
    private void buildIndexList() {
        // The same flag maps one step further ahead when showing tomorrow. Example: flag 0 picks
        // the current lists for today, but the tomorrow lists for tomorrow.
        int dayFlag = weatherInfo.getDateFlag();
        outOfRange = false;
        List<LiveZhiShu> zsList = new ArrayList<LiveZhiShu>(15);
        
        // When showing tomorrow with a flag above 1 or below -1, no branch matches. zsList then
        // stays empty, leaving only the calendar cell and hiding the clothing section.
        if (isToday && dayFlag == 0 //今天有
                || !isToday && dayFlag == 1){//明天有
            //年月农历指数 + 实时数据生活指数
            List<LiveZhiShu> zs = weatherInfo.getZs();
            List<LiveZhiShu> zs_other = weatherInfo.getZs_other();
            if (zs != null) {
                zsList.addAll(zs);
            }
            if (zs_other != null) {
                zsList.addAll(zs_other);
            }
        } else if (isToday && dayFlag == -1
                || !isToday && dayFlag == 0) {
            //获取明日生活指数
            List<LiveZhiShu> zs_tomorrow = weatherInfo.getZs_tomorrow();
            List<LiveZhiShu> zs_other_tomorrow = weatherInfo.getZs_other_tomorrow();
            
            if (zs_tomorrow != null) {
                zsList.addAll(zs_tomorrow);
            }
            
            if (zs_other_tomorrow != null) {
                zsList.addAll(zs_other_tomorrow);
            }
        } else if (isToday && dayFlag == -2
                || !isToday && dayFlag == -1) {
            //生活指数，显示72小时指数
            List<LiveZhiShu> zs_72hours = weatherInfo.getZs_72hours();
            
            if (zs_72hours != null) {
                zsList.addAll(zs_72hours);
            }
        } else if (isToday && (dayFlag > 0 || dayFlag < -2)) {
            //日期超出范围，使用当前数据
            //年月农历指数 + 实时数据生活指数
            outOfRange = true;
            List<LiveZhiShu> zs = weatherInfo.getZs();
            List<LiveZhiShu> zs_other = weatherInfo.getZs_other();
            if (zs != null) {
                zsList.addAll(zs);
            }
            if (zs_other != null) {
                zsList.addAll(zs_other);
            }
        }
        
        // Looked up before the lists are cleared, from the freshly collected data.
        clothingIndex = findIndexByName(zsList, "穿衣指数");
        // All three lists are cleared and refilled together so their positions stay aligned.
        indexList.clear();
        iconResList.clear();
        coloredIconResList.clear();
        //重新建立生活指数列表，农历总是显示，其余指数只保留存在的
        for (int i = 0; i < indexNames.length; i++) {
            final String indexName = indexNames[i];
            if (indexName.equals("农历")) {
                // The placeholder level "N/A" is set only on creation; later rebuilds keep any
                // level already set.
                if (lunarIndex == null) {
                    lunarIndex = new LiveZhiShu();
                    lunarIndex.setName("农历");
                    lunarIndex.setLevel("N/A");
                }
                indexList.add(lunarIndex);
                iconResList.add(indexIcons[i]);
                coloredIconResList.add(indexIconsAlt[i]);
            } else {
                // The first item with that exact name is used; missing indexes are skipped, which
                // shifts later positions.
                LiveZhiShu zhiShu = findIndexByName(zsList, indexName);
                if (zhiShu != null) {
                    indexList.add(zhiShu);
                    iconResList.add(indexIcons[i]);
                    coloredIconResList.add(indexIconsAlt[i]);
                }
            }
        }
    }

    /**
     * 查找指定名称的指数
     * @param indexName 指数名称
     */
    private LiveZhiShu findIndexByName(List<LiveZhiShu> indexList, String indexName) {
        LiveZhiShu levelIndex = null;
        // Returns null for a null list or an empty name. Items must be non-null, since getName is
        // called on each.
        if (indexList != null && !TextUtils.isEmpty(indexName)) {
            for (int j = 0; j < indexList.size(); j++) {
                LiveZhiShu levelTemp = indexList.get(j);
                if (indexName.equals(levelTemp.getName())) {
                    levelIndex = levelTemp;
                    break;
                }
            }
        }
        return levelIndex;
    }
    
    /**
     * 更新限行信息
     */
    private void updateLimitInfo() {
        // Uses the same day selection as buildIndexList. The flag case for the day after tomorrow
        // leaves the number null, which hides the line.
        if (rootView != null && weatherInfo != null) {
            LimitInfo limitInfo = weatherInfo.getLimitInfo();
            final TextView limitInfoTextView = (TextView) rootView.findViewById(R.id.limit_info_text);
            if (limitInfo != null) {
                int dayFlag = weatherInfo.getDateFlag();
                String limitNumStr = null;
                
                if (isToday && dayFlag == 0 //今天有
                        || !isToday && dayFlag == 1) {//明天有
                    limitNumStr = limitInfo.getLimitNum();
                } else if (isToday && dayFlag == -1
                        || !isToday && dayFlag == 0) {
                    limitNumStr = limitInfo.getTomorrowNum();
                } else if (isToday && dayFlag == -2
                        || !isToday && dayFlag == -1) {
                    //后天限行号码, 不显示
                } else if (isToday && (dayFlag > 0 || dayFlag < -2)) {
                    //日期超出范围，使用当前数据
                    limitNumStr = limitInfo.getLimitNum();
                }
                
                // A null or empty number hides the line instead of showing a bare prefix.
                if (!TextUtils.isEmpty(limitNumStr)) {
                    limitInfoTextView.setVisibility(View.VISIBLE);
                    limitInfoTextView.setText(buildLimitText(limitNumStr));                    
                } else {
                    limitInfoTextView.setVisibility(View.GONE);
                }
            } else {
                limitInfoTextView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * <b>函数名</b>：setLunarLevel</BR>
     * <b>功能描述</b>：设置农历</BR>
     * <b>参数</b>：@param lunar</BR>
     * <b>返回值</b>：void</BR>
     */
    public void setLunarLevel(String lunar) {
        // Empty text is ignored so the existing level stays; the grid is redrawn only if it has
        // been bound.
        if (lunarIndex != null && !TextUtils.isEmpty(lunar)) {
            lunarIndex.setLevel(lunar);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 绑定穿衣指数和生活指数网格
     */
    private void bindIndexView() {
        // The clothing card and the grid live inside the same layout, so a missing clothing index
        // hides both.
        if (rootView != null) {
            View lifeIndexLayout = rootView.findViewById(R.id.life_index_layout);
            View clothingLayout = rootView.findViewById(R.id.clothing_layout);
            CustomGridView gridView = (CustomGridView) rootView.findViewById(R.id.life_index);
            if (clothingIndex == null) {
                lifeIndexLayout.setVisibility(View.GONE);
            } else {
                lifeIndexLayout.setVisibility(View.VISIBLE);
                ImageView clothingIcon = (ImageView) rootView.findViewById(R.id.live_zhi_shu_icon_0);
                TextView clothingTitle = (TextView) rootView.findViewById(R.id.w15_live_zhishu_title0);
                TextView clothingDetail = (TextView) rootView.findViewById(R.id.w15_live_zhishu_detail);
                TextView clothingSuggest = (TextView) rootView.findViewById(R.id.w15_live_zhishu_suggest);
                String level = clothingIndex.getLevel();
                String levelColor = clothingIndex.getLevelColor();
                // A level of "暂无" or null hides only the clothing card, and the grid below still
                // binds.
                if (level != null && !level.equals("暂无")) {
                    clothingLayout.setVisibility(View.VISIBLE);
                    // An unknown color sets no icon, so the view keeps whatever image it had.
                    if ("cold".equals(levelColor)) {
                        clothingIcon.setImageResource(R.drawable.live_bu_shufu);
                    } else if ("comfortable".equals(levelColor)) {
                        clothingIcon.setImageResource(R.drawable.live_shufu);
                    } else if ("cool".equals(levelColor)) {
                        clothingIcon.setImageResource(R.drawable.live_cool);
                    } else if ("hot".equals(levelColor)) {
                        clothingIcon.setImageResource(R.drawable.live_hot);
                    }
                    clothingTitle.setText(level);
                    // The raw level text is the suggestion unless a level name below matches and
                    // replaces it.
                    clothingSuggest.setText(clothingIndex.getLevel());
                    //按等级名称匹配穿衣建议
                    for (int i = 0; i < levelNames.length; i++) {
                        if (levelNames[i].equals(clothingIndex.getLevel())) {
                            clothingSuggest.setText(levelAdvice[i]);
                            break;
                        }
                    }
                    // Fills tempChangeText and tempRangeText, which the lines below read.
                    computeTempChange();
                    if (TextUtils.isEmpty(tempChangeText)) {
                        clothingDetail.setVisibility(View.GONE);
                    } else {
                        //宽屏时在文案前加上日期
                        String dayPrefix = SystemUtils.getScreenWidth(context) > 480 ? isToday ? "今天" : "明天" : "";
                        // Example: a wide screen, today, change "气温上升3℃" and range " (昨天10~18℃)"
                        // give "今天气温上升3℃ (昨天10~18℃)". The range is drawn in white at about 75%
                        // alpha, and null parts are skipped by appendStyledText.
                        SpannableStringBuilder detailBuilder = new SpannableStringBuilder();
                        appendStyledText(detailBuilder, dayPrefix, 15, Color.parseColor("#ffffff"));
                        appendStyledText(detailBuilder, tempChangeText, 15, Color.parseColor("#ffffff"));
                        appendStyledText(detailBuilder, tempRangeText, 15, Color.parseColor("#bfffffff"));
                        clothingDetail.setText(detailBuilder);
                        clothingDetail.setVisibility(View.VISIBLE);
                    }
                } else {
                    clothingLayout.setVisibility(View.GONE);
                }
                // A new listener is set on every bind; it reads the presenter's current state.
                clothingLayout.setOnClickListener(new LivingIndexClickListener(this));
                // The adapter is created on the first bind or after clearIndexes; later binds only
                // notify it, since it reads the presenter's lists directly.
                if (adapter == null) {
                    gridView.setVisibility(View.VISIBLE);
                    adapter = new LifeIndexAdapter();
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new IndexItemClickListener(this));
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Caches the two child views of a recycled grid cell in its tag.
     */
    static class ViewHolder {
        ImageView iconView;
        TextView hintView;
    }

    /**
     * 生活指数网格适配器
     */
    public class LifeIndexAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero when the list is empty; the list field is never reassigned, only cleared.
            if (indexList != null && indexList.size() > 0) {
                return indexList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for positions past the end rather than throwing.
            if (indexList.size() > position)
                return indexList.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflated without a parent, so the cell's layout params come from the grid.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.life_index_item, null);

                holder.hintView = (TextView) convertView.findViewById(R.id.hint);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            LiveZhiShu zhiShu = indexList.get(position);
            String level = zhiShu.getLevel();
            String color = zhiShu.getLevelColor();
            // The icon is set only when a level exists, so a recycled cell with a null level keeps
            // its previous icon. Lookup errors are printed rather than thrown.
            if (level != null) {
                try {
                    if (isRedColor(color)) {
                        holder.iconView.setImageResource(coloredIconResList.get(position));
                    } else {
                        holder.iconView.setImageResource(iconResList.get(position));
                    }                    
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            holder.hintView.setText(level);
            
            return convertView;
        }
    }
    
    /**
     * Stores the current time on the first call, so that first call returns false. The result is
     * true once more than 24 hours (86,400,000 ms) separate now from that stored time in either
     * direction, and now is then stored, so it is true at most once a day.
     */
    final boolean isFirstClickOverADay() {
        boolean isFirstClickOverADay = false;
        long currentMills = System.currentTimeMillis();
        String timeString = PreferenceHelper.getInstance(context).getString(
                "first_click_lunar_calendar_time", "");
        if (TextUtils.isEmpty(timeString)) {
            timeString = String.valueOf(currentMills);
            PreferenceHelper.getInstance(context).putString2(
                    "first_click_lunar_calendar_time", timeString);
        }
        
        // A stored value that is not a number makes Long.valueOf throw NumberFormatException to
        // the caller.
        long firstClickMills = Long.valueOf(timeString);
        if (Math.abs(currentMills - firstClickMills) > 24 * 60 * 60 * 1000) {
            isFirstClickOverADay = true;
            PreferenceHelper.getInstance(context).putString2(
                    "first_click_lunar_calendar_time", String.valueOf(currentMills));
        }
        return isFirstClickOverADay;
    }

    /**
     * Opens the in-app web page with the device's API level as the version parameter; for example,
     * API 30 gives a URL ending in "version=30".
     */
    final void openCalendarPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context, WebViewActivity.class);
        String messageUrl = "http://tools.weather.example/m/calendar/tq.htm?version=" + Build.VERSION.SDK_INT;
        intent.putExtra("URL", messageUrl);
        intent.putExtra("Title", "日历");
        intent.putExtra("Data", "");
        intent.putExtra("ShowShare", false);
        context.startActivity(intent);
    }
    
    /**
     * 计算与对比日的温度变化文案
     */
    private void computeTempChange() {
        // Cleared first so text from an earlier bind never carries over.
        tempRangeText = null;
        tempChangeText = null;
        if (weatherInfo != null && !outOfRange) {
            Calendar calendar = Calendar.getInstance();
            Calendar preCalendar = Calendar.getInstance();
            // Today is compared with yesterday; tomorrow is compared with today.
            if (isToday) {
                preCalendar.add(Calendar.DATE, -1);
            } else {
                calendar.add(Calendar.DATE, 1);
            }
            
            dayWeather = weatherInfo.getOneDayWeatherByDate(calendar);
            compareWeather = weatherInfo.getOneDayWeatherByDate(preCalendar);
            if (dayWeather != null && compareWeather != null) {
                // All four parses run before any text is assigned, so a non-numeric temperature
                // leaves both texts null.
                try {
                    int dayNight = Integer.parseInt(dayWeather.getNightTemp());
                    int dayDay = Integer.parseInt(dayWeather.getDayTemp());
                    int compareNight = Integer.parseInt(compareWeather.getNightTemp());
                    int compareDay = Integer.parseInt(compareWeather.getDayTemp());
                    
                    if (isToday) {
                        tempRangeText = " (昨天" + compareNight + "~" + compareDay + "℃)";
                    } else {
                        tempRangeText = " (今天" + compareNight + "~" + compareDay + "℃)";
                    }
                    
                    // Positive means warmer than the comparison day: night is the low and day is
                    // the high.
                    final int dayDifferN = dayNight - compareNight;
                    final int dayDifferD = dayDay - compareDay;
                    
                    // Examples: night -3 and day +4 widens the range; night +3 and day +3 gives
                    // "气温上升3℃"; night +1 and day +5 gives "最高温上升5℃"; night -3 and day +2 gives
                    // "最低温下降3℃", since the larger change wins.
                    if (Math.abs(dayDifferN) <= fixedValue && Math.abs(dayDifferD) <= fixedValue) {
                        tempChangeText = "气温变化平稳";
                    } else if (dayDifferN < -fixedValue && dayDifferD > fixedValue){
                        tempChangeText = "昼夜温差变大";
                    } else if (dayDifferN > fixedValue && dayDifferD < -fixedValue) {
                        tempChangeText = "昼夜温差变小";
                    } else if (Math.abs(dayDifferN) > fixedValue || Math.abs(dayDifferD) > fixedValue) {
                        if (dayDifferN == dayDifferD) {
                            tempChangeText = dayDifferN > 0 ? "气温上升" + Math.abs(dayDifferN) + "℃" : "气温下降" + Math.abs(dayDifferN) + "℃";
                        }  else if (Math.abs(dayDifferN) > Math.abs(dayDifferD)){
                            tempChangeText = dayDifferN > 0 ? "最低温上升" + Math.abs(dayDifferN) + "℃" : "最低温下降" + Math.abs(dayDifferN) + "℃";
                        } else {
                            tempChangeText = dayDifferD > 0 ? "最高温上升" + Math.abs(dayDifferD) + "℃" : "最高温下降" + Math.abs(dayDifferD) + "℃";
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 设置限行文案
     * @param numString 限行号码
     * @return 带样式的限行文案
     */
    private static SpannableStringBuilder buildLimitText(String numString) {
        // Returns an empty builder for empty input; otherwise the prefix is followed by each digit
        // in the text.
        SpannableStringBuilder limitSpannableString = new SpannableStringBuilder();
        final String prefixString = "尾号限行：";
        if (!TextUtils.isEmpty(numString)) {
            appendStyledText(limitSpannableString, prefixString, 15, Color.parseColor("#ffffff"));
            
            try {
                // Matches single digits, so "12" yields two separate numbers.
                String regEx = "\\d";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(numString);
                List<String> dataList = new ArrayList<String>();
                while (m.find()) {
                    dataList.add(m.group());
                }
                int limitCount = dataList.size();
                // Examples: "1,6" gives "1 和 6", and "1,6,7" gives "1、6、7". Digits are drawn at
                // size 16 and separators at 15. Text with no digits is shown as it is.
                if (limitCount > 0) {
                    if (limitCount == 1) {
                        appendStyledText(limitSpannableString, dataList.get(0), 16, Color.parseColor("#ffffff"));
                    } else if (limitCount == 2) {
                        appendStyledText(limitSpannableString, dataList.get(0), 16, Color.parseColor("#ffffff"));
                        appendStyledText(limitSpannableString, " 和 ", 15, Color.parseColor("#ffffff"));
                        appendStyledText(limitSpannableString, dataList.get(1), 16, Color.parseColor("#ffffff"));
                    } else {
                        appendStyledText(limitSpannableString, dataList.get(0), 16, Color.parseColor("#ffffff"));
                        for (int i = 1; i < limitCount; i++) {
                            appendStyledText(limitSpannableString, "、", 15, Color.parseColor("#ffffff"));
                            appendStyledText(limitSpannableString, dataList.get(i), 16, Color.parseColor("#ffffff"));
                        }
                    }
                } else {
                    appendStyledText(limitSpannableString, numString, 15, Color.parseColor("#ffffff"));
                }
            } catch (Exception ex) {
                appendStyledText(limitSpannableString, numString, 15, Color.parseColor("#ffffff"));
            }
        }
        return limitSpannableString;
    }
    
    /**
     * The size is in dp because of the true flag. Exclusive spans keep later appended text from
     * inheriting this style. Null or empty text adds nothing.
     */
    private static void appendStyledText(SpannableStringBuilder spannableStringBuilder, 
            String text, int textSize, int color) {
        if (spannableStringBuilder != null && !TextUtils.isEmpty(text)) {
            int before = spannableStringBuilder.length();
            spannableStringBuilder.append(text);
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(textSize, true), before, 
                    spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(color), before, 
                    spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    
    /**
     * 判断是否是红色
     */
    private static boolean isRedColor(String color) {
        // Null-safe, because the literal is the receiver.
        return "red".equals(color);
    }

    /**
     * lunarIndex is kept. Because the adapter is nulled, the next bind builds a new adapter and
     * item listener for the grid.
     */
    public void clearIndexes() {
        indexList.clear();
        iconResList.clear();
        coloredIconResList.clear();
        adapter = null;
    }
}
