/*
 * Stores the chosen widget skin in preferences and redraws every placed home-screen weather widget
 * with that skin's renderers. Every public method ends in setWidgetValue. It reads the skin key,
 * falls back to widget_tran_half_skin, and for each of the three widget kinds that WeatherCommon
 * reports as present, builds the matching renderer with a layout picked by API level and calls its
 * applyVisibility. setSkin, showLoading and reapplySkin pass no weather data and use the context
 * held by the lazily created singleton, while update takes fresh data and the caller's context.
 */
package com.zalrevio.widget;

import android.content.Context;
import android.os.Build;

import com.zalrevio.R;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.PreferenceHelper;

public class WidgetHelper {
    private static final String TAG = "WidgetHelper";

    public static Integer refreshCount = 0;
    /**
     * Created on the first getInstance call and then kept in this static field for the rest of the
     * process.
     */
    private static WidgetHelper _instance = null;

    /**
     * Context from the first getInstance call; getSkin, setSkin and showLoading all go through it.
     */
    private Context _context;


    private WidgetHelper(Context context) {
        this._context = context;
    }

    public static WidgetHelper getInstance(Context context) {
        // Later calls return the existing instance and do not store their own context argument.
        if(_instance == null) {
            _instance = new WidgetHelper(context);
        }
        return _instance;
    }


    public boolean setSkin(String str) {
        // The key is saved before redrawing so that setWidgetValue reads the new skin back through
        // getSkin.
        PreferenceHelper.getInstance(_context).putString2("widget_skin_key", str);
        // No weather data is passed, so each renderer draws without it; the result is always
        // false.
        return setWidgetValue(_context, null, false);
    }

    public boolean update(Context context, AreaWeatherInfo areaWeatherInfo) {
        // The caller's context is used to build the renderers, but the skin key is still read
        // through the stored context.
        return setWidgetValue(context, areaWeatherInfo, false);
    }

    public void showLoading() {
        // Redraws with isLoading true and no weather data; BlackClockWidget, for one, then shows
        // its progress view and no-data text.
        setWidgetValue(_context,null,true);
    }

    public String getSkin() {
        // Returns null when no skin has been saved yet, which setWidgetValue turns into the
        // default skin.
        return PreferenceHelper.getInstance(_context).getString("widget_skin_key", null);
    }

    public void reapplySkin() {
        // Stores the current key again and redraws every widget, with no weather data.
        setSkin(getSkin());
    }
    /**
     * Redraws every placed widget with the layouts of the current skin.
     * @return false
     */
    private boolean setWidgetValue(Context context, AreaWeatherInfo weatherInfo, boolean isLoading) {
        try {
            String skin = getSkin();
            // The default is written back so that later reads see the same skin instead of null.
            if (skin == null) {
                skin = "widget_tran_half_skin";
                PreferenceHelper.getInstance(context).putString2("widget_skin_key", "widget_tran_half_skin");
            }

            LogUtil.log("LXL","skin="+skin);

            // Each branch checks the three widget kinds separately, so a home screen holding
            // several kinds gets each one redrawn. A stored key that matches no branch redraws
            // nothing.
            if ("widget_cat_skin".equals(skin)) {
                if (WeatherCommon.getInstance().hasWeatherWidget(context)) {
                    // From API 17 the *_textclock variant of each layout is chosen, and below it
                    // the plain layout. BlackClockWidget draws its own digits and date only in the
                    // plain case.
                    if (Build.VERSION.SDK_INT >= 17) {
                        new CatWidget(context, weatherInfo,
                                R.layout.widget_cat_41_update_textclock)
                                .applyVisibility(isLoading);
                    } else {
                        new CatWidget(context, weatherInfo,
                                R.layout.widget_cat_41_update)
                                .applyVisibility(isLoading);
                    }
                }
                // In this branch hasWeatherWidget2 pairs with the *_42 layouts, as
                // hasWeatherWidget pairs with the *_41 ones.
                if (WeatherCommon.getInstance().hasWeatherWidget2(context)) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        new CatWidgetRenderer(context, weatherInfo,
                                R.layout.widget_cat_42_text_clock)
                                .applyVisibility(isLoading);
                    } else {
                        new CatWidgetRenderer(context, weatherInfo,
                                R.layout.widget_cat_42)
                                .applyVisibility(isLoading);
                    }
                }

                //11小组件
                if(WeatherCommon.getInstance().hasWeatherWidget3(context)){
                    // Every skin branch renders the third kind with the same Widget1x1Renderer and
                    // widget_cat_11 layout.
                    new Widget1x1Renderer(context,weatherInfo,R.layout.widget_cat_11).applyVisibility(isLoading);

                }

            } else if ("widget_black_clock_skin".equals(skin)) {
                // BlackClockWidget publishes through WeatherWidget's ComponentName inside a
                // widget_1 host.
                if (WeatherCommon.getInstance().hasWeatherWidget(context)) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        new BlackClockWidget(context,
                                weatherInfo,
                                R.layout.black_clock_remoteviews_41_textclock)
                                .applyVisibility(isLoading);
                    } else {
                        new BlackClockWidget(context,
                                weatherInfo,
                                R.layout.black_clock_remoteviews_41)
                                .applyVisibility(isLoading);
                    }
                }

                // The second kind for this skin is drawn by ClockWidget42Updater with the
                // black_clock 42 layouts.
                if (WeatherCommon.getInstance().hasWeatherWidget2(context)) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        new ClockWidget42Updater(context, weatherInfo,
                                R.layout.black_clock_remoteviews_42_textclock).applyVisibility(isLoading);
                    } else {
                        new ClockWidget42Updater(context, weatherInfo,
                                R.layout.black_clock_remoteviews_42).applyVisibility(isLoading);
                    }
                }

                if(WeatherCommon.getInstance().hasWeatherWidget3(context)){
                    new Widget1x1Renderer(context,weatherInfo,R.layout.widget_cat_11).applyVisibility(isLoading);

                }



            } else if ("widget_clear_skin".equals(skin)) {
                // Here the second kind is drawn before the first. Order matters only when a
                // renderer throws, because the shared catch then skips everything after it.
                if (WeatherCommon.getInstance().hasWeatherWidget2(context)) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        new UpdatedWidgetUpdater(context,
                                weatherInfo,
                                R.layout.clear_widget_ct2_textclock).applyVisibility(isLoading);
                    } else {
                        new UpdatedWidgetUpdater(context,
                                weatherInfo,
                                R.layout.clear_widget_ct2).applyVisibility(isLoading);
                    }
                }

                if (WeatherCommon.getInstance().hasWeatherWidget(context)) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        new ClockWidgetUpdater(context,
                                weatherInfo,
                                R.layout.clear_widget_ct1_textclock)
                                .applyVisibility(isLoading);
                    } else {
                        new ClockWidgetUpdater(context,
                                weatherInfo,
                                R.layout.clear_widget_ct1)
                                .applyVisibility(isLoading);
                    }
                }
                //11小组件
                if(WeatherCommon.getInstance().hasWeatherWidget3(context)){
                    new Widget1x1Renderer(context,weatherInfo,R.layout.widget_cat_11).applyVisibility(isLoading);
                }
            } else if ("widget_lawn_date_key".equals(skin)) {
                if (WeatherCommon.getInstance().hasWeatherWidget2(context)) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        new Widget2Updater(context,
                                weatherInfo,
                                R.layout.lawn_widget_ct2_textclock).applyVisibility(isLoading);
                    } else {
                        new Widget2Updater(context, weatherInfo,
                                R.layout.lawn_widget_ct2).applyVisibility(isLoading);

                    }
                }

                if (WeatherCommon.getInstance().hasWeatherWidget(context)) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        new Widget1Updater(context, weatherInfo,
                                R.layout.lawn_widget_ct1_textclock).applyVisibility(isLoading);
                    } else {
                        new Widget1Updater(context, weatherInfo,
                                R.layout.lawn_widget_ct1).applyVisibility(isLoading);
                    }
                }

                //11天气的小组件
                if (WeatherCommon.getInstance().hasWeatherWidget3(context)) {
                    new Widget1x1Renderer(context, weatherInfo, R.layout.widget_cat_11).applyVisibility(isLoading);
                }
            } else if ("widget_grass_key".equals(skin)) {
                // The grass skin uses Widget2Updater2 for the second kind and WeatherWidgetUpdater
                // for the first.
                if (WeatherCommon.getInstance().hasWeatherWidget2(context)) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        new Widget2Updater2(context, weatherInfo,
                                R.layout.grass_ct_textclock).applyVisibility(isLoading);
                    } else {
                        new Widget2Updater2(context, weatherInfo,
                                R.layout.grass_ct).applyVisibility(isLoading);
                    }
                }

                if (WeatherCommon.getInstance().hasWeatherWidget(context)) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        new WeatherWidgetUpdater(context, weatherInfo,
                                R.layout.grass_small_ct_textclock).applyVisibility(isLoading);
                    } else {
                        new WeatherWidgetUpdater(context, weatherInfo,
                                R.layout.grass_small_ct).applyVisibility(isLoading);
                    }
                }
                //11天气小组件
                if (WeatherCommon.getInstance().hasWeatherWidget3(context)) {
                    new Widget1x1Renderer(context, weatherInfo, R.layout.widget_cat_11).applyVisibility(isLoading);

                }
            } else if ("widget_sky_key".equals(skin)) {
                // The sky skin uses Widget4x2Updater and Widget4x1Updater with the feiting 4x2 and
                // 4x1 layouts.
                if (WeatherCommon.getInstance().hasWeatherWidget2(context)) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        new Widget4x2Updater(context, weatherInfo,
                                R.layout.feiting_widget_4x2_textclock).applyVisibility(isLoading);
                    } else {
                        new Widget4x2Updater(context, weatherInfo,
                                R.layout.feiting_widget_4x2).applyVisibility(isLoading);
                    }

                }

                if (WeatherCommon.getInstance().hasWeatherWidget(context)) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        new Widget4x1Updater(context, weatherInfo,
                                R.layout.feiting_widget_4x1_textclock).applyVisibility(isLoading);
                    } else {
                        new Widget4x1Updater(context, weatherInfo,
                                R.layout.feiting_widget_4x1).applyVisibility(isLoading);
                    }
                }

                //11天气小组件
                if (WeatherCommon.getInstance().hasWeatherWidget3(context)) {
                    new Widget1x1Renderer(context, weatherInfo, R.layout.widget_cat_11).applyVisibility(isLoading);

                }
            } else if ("widget_tran_half_skin".equals(skin)) {
                // This branch is also the one taken when no skin had been saved.
                if (WeatherCommon.getInstance().hasWeatherWidget2(context)) {
                    if (Build.VERSION.SDK_INT >= 17) {

                        new Widget42Updater(context,
                                weatherInfo,
                                R.layout.widget2_half_tran_layout_textclock).applyVisibility(isLoading);
                    } else {
                        new Widget42Updater(context,
                                weatherInfo,
                                R.layout.widget2_half_tran_layout).applyVisibility(isLoading);
                    }
                }

                // The first kind for the default skin is drawn by Widget1Renderer with the
                // half-transparent layouts.
                if (WeatherCommon.getInstance().hasWeatherWidget(context)) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        new Widget1Renderer(context,
                                weatherInfo,
                                R.layout.widget1_half_tran_layout_textclock).applyVisibility(isLoading);
                    } else {
                        new Widget1Renderer(context, weatherInfo,
                                R.layout.widget1_half_tran_layout).applyVisibility(isLoading);
                    }

                }

                //11天气小组件
                if (WeatherCommon.getInstance().hasWeatherWidget3(context)) {
                    new Widget1x1Renderer(context, weatherInfo, R.layout.widget_cat_11).applyVisibility(isLoading);
                }
            } else if ("widget_tran_skin".equals(skin)) {
                // The tran skin uses Widget2ViewUpdater for the second kind and
                // ClassicWidgetUpdater for the first.
                if (WeatherCommon.getInstance().hasWeatherWidget2(context)) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        new Widget2ViewUpdater(context, weatherInfo,
                                R.layout.widget2_tran_layout_textclock)
                                .applyVisibility(isLoading);
                    } else {
                        new Widget2ViewUpdater(context,
                                weatherInfo,
                                R.layout.widget2_tran_layout)
                                .applyVisibility(isLoading);
                    }
                }

                if (WeatherCommon.getInstance().hasWeatherWidget(context)) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        new ClassicWidgetUpdater(context,
                                weatherInfo,

                                R.layout.widget1_tran_layout_textclock).applyVisibility(isLoading);
                    } else {
                        new ClassicWidgetUpdater(context,
                                weatherInfo,

                                R.layout.widget1_tran_layout).applyVisibility(isLoading);
                    }

                }

                //11天气小组件
                if (WeatherCommon.getInstance().hasWeatherWidget3(context)) {
                    new Widget1x1Renderer(context, weatherInfo, R.layout.widget_cat_11).applyVisibility(isLoading);

                }
            }

        } catch (Exception e) {
            // Any exception from a renderer ends the whole pass: widgets later in the branch are
            // not redrawn, and the error is only printed and logged.
            e.printStackTrace();
            LogUtil.log(TAG,"~~~setWidgetValue error:"+e);
        }
        // Every path returns false, so callers of setSkin and update cannot tell success from
        // failure.
        return false;
    }
}
