/*
 * Lists the widget skins in a grid so the user can pick one. Five parallel arrays hold each
 * theme's preview, name, zip, preference key and icon by index. initThemes turns them into
 * ThemeItem objects once, marks the skin WidgetHelper reports as current, and hands the list to
 * SkinListAdapter. The inflated grid is kept across view recreations, and onResume re-syncs the
 * selection with the stored widget_skin_key depending on whether any widget exists.
 */
package com.zalrevio.mainpage;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zalrevio.R;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.ui.SkinListAdapter;
import com.zalrevio.widget.WidgetHelper;

import java.util.ArrayList;
import java.util.List;

public class WidgetThemeFragment  extends BaseFragment{
	  private GridView gridView;
	  private SkinListAdapter skinAdapter;
	  private List<ThemeItem> themes;
	  /**
	   * Indexes line up across previewUrls, themeNames, zipUrls, themeKeys and themeIcons; each
	   * array has 8 entries, and some previews and zips are empty strings.
	   */
	  String[] previewUrls = { "", "",
		        "http://themes.example/daohang/widgetTheme/pic/widget_pic_005.jpg",
		        "http://themes.example/daohang/widgetTheme/pic/widget_pic_004.jpg", "", "",
		        "http://themes.example/daohang/widgetTheme/pic/widget_pic_006.jpg",
		        "http://themes.example/daohang/widgetTheme/pic/widget_pic_003.jpg" };
		  
		    String[] themeNames = { "半透明", "全透明", "纯洁世界", "绿意盎然", "猫的下午", "雅黑时钟", "清新草地",
		        "太空漫步" };
		    
		    String[] zipUrls = {
		        "",
		        "",
		        "",
		        "http://themes.example/daohang/widgetTheme/zip/widget_zip_004.zip",
		        "http://themes.example/daohang/widgetTheme/zip/widget_cat.zip",
		        "http://themes.example/daohang/widgetTheme/zip/widget_black_clock.zip",
		        "http://themes.example/daohang/widgetTheme/zip/widget_zip_006.zip",
		        "http://themes.example/daohang/widgetTheme/zip/widget_zip_003.zip" };
		    
		    /**
		     * Compared with WidgetHelper's current skin and with the widget_skin_key preference to
		     * decide which item is selected.
		     */
		    String[] themeKeys = { "widget_tran_half_skin", "widget_tran_skin", "widget_clear_skin",
		        "widget_lawn_date_key", "widget_cat_skin", "widget_black_clock_skin",
		        "widget_grass_key", "widget_sky_key" };
		    int[] themeIcons = { R.drawable.bantouming, R.drawable.quantouming, R.drawable.chunjieshijie,
		        R.drawable.lvyiangran, R.drawable.maodexiawu, R.drawable.yaheishizhong,
		        R.drawable.qingxincaodi, R.drawable.taikongmanbu };
	 
	 
		    
		    @Override
		    public View onCreateView(LayoutInflater inflater, ViewGroup container,
		            Bundle savedInstanceState) {
		        // The grid is inflated without a parent and kept in a field, so the themes are
		        // built only on the first call.
		        if (gridView == null) {
		            gridView = (GridView) inflater.inflate(R.layout.fragment_change_widget, null);
		            initThemes();
		        } else {
		            // A View can have only one parent, so a reused grid is detached from its old
		            // container before it is returned again.
		            ViewGroup parent = (ViewGroup) gridView.getParent();
		            if (parent != null) {
		                parent.removeView(gridView);
		            }
		        }
		        return gridView;
		    }
		    
		    
		    @Override
		    public void onResume() {
		    	super.onResume();
		        // With no widget on the home screen, the theme matching the stored key is
		        // unselected and the key is cleared; with a widget, that theme is marked selected.
		        // A null stored key matches no theme, because skinKey.equals(null) is false.
		        if (!WeatherCommon.getInstance().hasAnyWidget(getActivity())) {
		            for (ThemeItem item : themes) {
		                if (item.skinKey.equals(PreferenceHelper.getInstance(getActivity())
		                        .getString("widget_skin_key", null))) {
		                    item.selected = false;
		                    break;
		                }
		            }
		            // Called even when no item matched.
		            PreferenceHelper.getInstance(getActivity()).putString2("widget_skin_key", null);
		        } else {
		            for (ThemeItem item : themes) {
		                if (item.skinKey.equals(PreferenceHelper.getInstance(getActivity())
		                        .getString("widget_skin_key", null))) {
		                    item.selected = true;
		                    break;
		                }
		            }
		        }
		        // Redraws the grid so the changed selected flags are shown.
		        skinAdapter.notifyDataSetChanged();
		    }
		    
		    
		    @Override
		    public void onDestroy() {
		    	  super.onDestroy();
		        if (themes != null) {
		            themes.clear();
		        }
		    }
		    
		    private void initThemes() {
		        themes = new ArrayList<ThemeItem>();
		        // Loops over previewUrls.length, so the other four arrays must be at least as
		        // long.
		        for (int i = 0; i < previewUrls.length; i++) {
		            ThemeItem item = new ThemeItem();
		            item.name = themeNames[i];
		            item.previewUrl = previewUrls[i];
		            // New items start with no new-theme or downloading flag and with order 0.
		            item.newTheme = false;
		            item.downloading = false;
		            item.zipUrl = zipUrls[i];
		            item.order = 0;
		            item.skinKey = themeKeys[i];
		            item.iconRes = themeIcons[i];
		            // The theme whose key equals the current skin is selected and its index
		            // becomes WeatherCommon.colorStyle; for example, if the current skin is
		            // widget_cat_skin, item 4 is selected and colorStyle becomes 4.
		            if (themeKeys[i].equals(WidgetHelper.getInstance(activity.getApplicationContext())
		                    .getSkin())) {
		                item.selected = true;
		                WeatherCommon.colorStyle = i;
		            } else {
		                item.selected = false;
		            }
		            themes.add(item);
		        }
		        skinAdapter = new SkinListAdapter(themes, activity);
		        gridView.setAdapter(skinAdapter);
		        // A transparent selector keeps a tap from drawing the grid's default highlight.
		        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		    }
		    
		    /**
		     * Plain data for one grid cell, read by SkinListAdapter; selected is changed by
		     * initThemes and onResume.
		     */
		    public static class ThemeItem {
		        public String name;
		        public String previewUrl;
		        public boolean newTheme;
		        public boolean downloading;
		        public String zipUrl;
		        public boolean selected;
		        public int order;
		        public String skinKey;
		        public int iconRes;
		    }
}
