/*
 * Maps a weather type code to the background view that draws it. For most codes it picks a day or
 * night variant from WeatherCommon.isDayTime(), and it records the code on the created view
 * through setType.
 */
package com.zalrevio.background;

import android.content.Context;

import com.zalrevio.callback.WeatherCommon;

public class ViewFactory {
    /**
     * Type codes accepted by create; each value selects one case of its switch.
     */
    public final static int TYPE_1 = 1;
    public final static int TYPE_2 = 2;
    public final static int TYPE_3 = 3;
    public final static int TYPE_4 = 4;
    public final static int TYPE_5 = 5;
    public final static int TYPE_6 = 6;
    public final static int TYPE_7 = 7;
    public final static int TYPE_8 = 8;
    public final static int TYPE_9 = 9;
    public final static int TYPE_10 = 10;

    /**
     * Returns null for any code outside 1 to 10, because no case matches and the view stays null,
     * so callers must check the result. Example: create(2, ctx) at night yields a RainNightView
     * with type 2.
     */
    public static BaseWeatherView create(int type, Context context) {
        BaseWeatherView baseWeatherView = null;
        switch (type) {
            case TYPE_1:
                // The test is negated here, so night builds StarryNightBackgroundView and day
                // builds SunnyBackgroundView.
                if (!WeatherCommon.isDayTime()) {
                    baseWeatherView = new StarryNightBackgroundView(context);
                } else {
                    baseWeatherView = new SunnyBackgroundView(context);
                }
                break;
            case TYPE_2:
                if (WeatherCommon.isDayTime()) {
                    baseWeatherView = new RainBackground(context);
                } else {
                    baseWeatherView = new RainNightView(context);
                }
                break;
            case TYPE_3:
                if (WeatherCommon.isDayTime()) {
                    baseWeatherView = new RainView(context);
                } else {
                    baseWeatherView = new RainBackgroundView(context);
                }
                break;
            case TYPE_4:
                if (WeatherCommon.isDayTime()) {
                    baseWeatherView = new DayRainBackground(context);
                } else {
                    baseWeatherView = new NightRainBackground(context);
                }
                break;
            case TYPE_5:
                if (WeatherCommon.isDayTime()) {
                    baseWeatherView = new CloudBackgroundView(context);
                } else {
                    baseWeatherView = new NightCloudView(context);
                }
                break;
            // Overcast, fog and haze use one view for both day and night.
            case TYPE_6:
                baseWeatherView = new OvercastView(context);
                break;
            case TYPE_7:
                baseWeatherView = new FogBackgroundView(context);
                break;
            case TYPE_8:
                // Negated like TYPE_1: night gives SnowNightView, day gives SnowView.
                if (!WeatherCommon.isDayTime()) {
                    baseWeatherView = new SnowNightView(context);
                } else {
                    baseWeatherView = new SnowView(context);
                }
                break;
            case TYPE_9:
                if (WeatherCommon.isDayTime()) {
                    baseWeatherView = new ThunderView(context);
                } else {
                    baseWeatherView = new ThunderNightBackground(context);
                }
                break;
            case TYPE_10:
                baseWeatherView = new HazeBackground(context);
                break;
        }
        // setType is skipped for unknown codes so a null result does not throw.
        if (baseWeatherView != null)
            baseWeatherView.setType(type);
        return baseWeatherView;
    }
}
