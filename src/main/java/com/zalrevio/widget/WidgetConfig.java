/*
 * Mutable holder for one widget skin's style settings: images, colors, margins, padding, text
 * sizes, icon naming and date/time patterns. It only stores values and applies no validation or
 * defaults beyond the field initialisers, so every setter accepts any value, including null or
 * negative. The constants name the skin layouts, and a static path gives the directory skins are
 * kept in. Unset numeric fields read as 0, flags as false and references as null.
 */
package com.zalrevio.widget;

import java.util.Map;

/**
 * No logic runs here; any meaning a value has comes from the code that reads it.
 */
public class WidgetConfig {
    /** 皮肤 2 layout */
    public static final String SKIN_2_KEY = "widget_skin_2";
    /** 皮肤 3 layout */
    public static final String SKIN_3_KEY = "widget_skin_3";
    /** 皮肤 4 layout */
    public static final String SKIN_4_KEY = "widget_skin_4";
    /** 皮肤 5 layout */
    public static final String SKIN_5_KEY = "widget_skin_5";
    /** 猫皮肤 layout */
    public static final String CAT_WIDGET_KEY = "widget_cat";
    /** 翻译皮肤 layout */
    public static final String TRANSLATE_WIDGET_KEY = "translate_widget";
    /** 半翻译皮肤 layout */
    public static final String HALF_TRANSLATE_WIDGET_KEY = "half_translate_widget";
    /** 黑色钟表 */
    public static final String BLACK_CLOCK_KEY = "black_clock";
    /** 皮肤路径 */
    public static  String skinDirectory = "/data/data/com.zalrevio/files/skin/";
    /** 字体 */
    private String fontName;
    /** 背景图 */
    private String backgroundPath;
    /** 前景图 */
    private String foregroundPath;
    /** 边框图 */
    private String borderPath;
    /** 阴影图 */
    private String shadowPath;
    /** 阴影颜色 */
    private int shadowColorField;
    /** 皮肤边框颜色 */
    private int borderColor;
    /** 高 */
    private int height;
    /** 宽 */
    private int width;
    /** 左边距 */
    private int marginLeft;
    /** 上边距 */
    private int marginTop;
    /** 右边距 */
    private int marginRight;
    /** 下边距    */
    private int marginBottom;
    /** 与父容器关系 */
    private int gravity;
    /** 左间隔 */
    private int paddingLeft;
    /** 上间隔   */
    private int paddingTop;
    /** 右间隔 */
    private int paddingRight;
    /** 下间隔  */
    private int paddingBottomField;
    /** 字体大小    */
    private int textSize;
    /** 行高 */
    private int lineHeightField;
    /** 是否自动刷新 */
    private boolean autoRefresh;
    /** 是否可见 */
    private boolean visible;
    /** 标题备注 */
    private String titleText;
    /** 子标题备注 */
    private String subtitleText;
    /** 底注备注 */
    private String footerText;

    /** 当前城市 */
    private String cityName;

    /** 色调       */
    private int tintColor;
    /** 透明度      */
    private int alpha;
    /** 圆角      */
    private int cornerRadius;
    /** 旋转      */
    private int rotation;
    /** X轴缩放比例 */
    private int scaleX;
    /** Y轴缩放比例  */
    private int scaleY;
    /** 海拔       */
    private int elevation;
    /** 不透明度      */
    private int opacity;
    /** 描边宽度 */
    private int strokeWidth;
    /** 图标命名 */
    private String iconPrefix;
    /**
     * Joins iconPrefix in describing icon names; this class never combines them.
     */
    private String iconSuffix;
    /**
     * The maps are keyed by Integer and stored by reference, so later changes to a map made
     * through any holder show up here.
     */
    private Map<Integer, String> iconNameMap;
    private Map<Integer, String> textNameMap;
    /**
     * Defaults to 0 until set, like the other sizes.
     */
    private int iconSize;

    /**
     * Default pattern strings made of date-format letters; this class never formats anything with
     * them. dateWeekFormat holds the date and weekday patterns separated by two spaces.
     */
    private String dateFormat = "M月d日";
    private String timeFormat = "HH:mm";
    private String weekFormat = "E";
    private String dateWeekFormat = "M月d日  E";
    /**
     * Both colors stay 0 until set.
     */
    private int dateTextColor;
    private int timeTextColor;

    public String getDateFormat() {
        return dateFormat;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getWeekFormat() {
        return weekFormat;
    }

    public void setWeekFormat(String weekFormat) {
        this.weekFormat = weekFormat;
    }

    public String getDateWeekFormat() {
        return dateWeekFormat;
    }

    public void setDateWeekFormat(String dateWeekFormat) {
        this.dateWeekFormat = dateWeekFormat;
    }


    /**
     * Defaults to false, so a new config reports not visible until setVisible(true) is called.
     */
    public boolean isVisible() {
        return visible;
    }

    public int getDateTextColor() {
        return dateTextColor;
    }

    public void setDateTextColor(int dateTextColor) {
        this.dateTextColor = dateTextColor;
    }

    public int getTimeTextColor() {
        return timeTextColor;
    }

    public void setTimeTextColor(int timeTextColor) {
        this.timeTextColor = timeTextColor;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public Map<Integer, String> getIconNameMap() {
        return iconNameMap;
    }

    /**
     * Keeps the caller's map itself, not a copy, and accepts null.
     */
    public void setIconNameMap(Map<Integer, String> iconNameMap) {
        this.iconNameMap = iconNameMap;
    }

    public Map<Integer, String> getTextNameMap() {
        return textNameMap;
    }

    public void setTextNameMap(Map<Integer, String> textNameMap) {
        this.textNameMap = textNameMap;
    }

    public int getIconSize() {
        return iconSize;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Defaults to false until set.
     */
    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    /**
     * Reads paddingBottomField; the property name and field name differ, so a rename must change
     * both.
     */
    public int getPaddingBottom() {
        return paddingBottomField;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottomField = paddingBottom;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Backed by lineHeightField, not a field named lineHeight.
     */
    public int getLineHeight() {
        return lineHeightField;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeightField = lineHeight;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getSubtitleText() {
        return subtitleText;
    }

    public void setSubtitleText(String subtitleText) {
        this.subtitleText = subtitleText;
    }

    public String getFooterText() {
        return footerText;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public String getIconPrefix() {
        return iconPrefix;
    }

    public void setIconPrefix(String iconPrefix) {
        this.iconPrefix = iconPrefix;
    }

    public String getIconSuffix() {
        return iconSuffix;
    }

    public void setIconSuffix(String iconSuffix) {
        this.iconSuffix = iconSuffix;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public String getForegroundPath() {
        return foregroundPath;
    }

    public void setForegroundPath(String foregroundPath) {
        this.foregroundPath = foregroundPath;
    }

    public String getBorderPath() {
        return borderPath;
    }

    public void setBorderPath(String borderPath) {
        this.borderPath = borderPath;
    }

    public String getShadowPath() {
        return shadowPath;
    }

    public void setShadowPath(String shadowPath) {
        this.shadowPath = shadowPath;
    }

    /**
     * Backed by shadowColorField; the shadow image path is kept separately in shadowPath.
     */
    public int getShadowColor() {
        return shadowColorField;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColorField = shadowColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getTintColor() {
        return tintColor;
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    /**
     * Kept separately from opacity; both default to 0 and this class does not relate them.
     */
    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getScaleX() {
        return scaleX;
    }

    public void setScaleX(int scaleX) {
        this.scaleX = scaleX;
    }

    public int getScaleY() {
        return scaleY;
    }

    public void setScaleY(int scaleY) {
        this.scaleY = scaleY;
    }

    public int getElevation() {
        return elevation;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Replaces the "HH:mm" default with no check on the pattern's contents.
     */
    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }
}
