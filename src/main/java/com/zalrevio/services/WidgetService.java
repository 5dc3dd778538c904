/*
 * Keeps the home-screen widgets current in response to start commands. onStartCommand reads the
 * "fromKey" extra and does one of three things: it handles a widget tap, re-arms alarms and
 * fetches fresh weather, or just reapplies the skin. A tap is routed by its intent action to a
 * refresh, a switch to the next saved city, or an activity launch. Weather is fetched on a plain
 * worker thread, and the result is posted back through the main-looper handler so the redraw runs
 * on the main thread like the class's other update calls. Below API 17 a time-tick receiver also
 * redraws every widget each minute while the service lives.
 */
package com.zalrevio.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.MenuItemCity;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.callback.WeatherLoader;
import com.zalrevio.data.DataRepository;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.widget.WeatherWidget;
import com.zalrevio.widget.WidgetHelper;

import java.util.List;

/**
 * Drives the home-screen widgets. The providers, StaticReceiver and every widget tap start it:
 * "fromKey" tells why, and for a tap ("startservice_user_click") the action tells which view.
 */
public class WidgetService extends Service {

    /**
     * Bound to the main looper so the fetch thread in refreshWeather can hand its result back for
     * drawing.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only when onCreate registers it (API below 17); onDestroy relies on null meaning nothing
     * was registered.
     */
    private BroadcastReceiver timeTickReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is offered.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Below API 17 the layouts have no TextClock and the renderers draw the time themselves, so
        // the widgets are redrawn every minute.
        if (Build.VERSION.SDK_INT < 17) {
            timeTickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A null result, as everywhere in this class, means redraw from the cache
                    // rather than from freshly fetched data.
                    WidgetHelper.getInstance(context).update(context, null);
                }
            };
            // ACTION_TIME_TICK reaches only receivers registered in code, so it cannot be declared
            // in the manifest; it must be unregistered in onDestroy.
            registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that was never registered throws, so the null check guards the
        // API 17+ path.
        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system restarts the service the intent can be null; fromKey is then null and
        // the call falls through to reapplySkin.
        String fromKey = intent == null ? null : intent.getStringExtra("fromKey");
        if ("startservice_user_click".equals(fromKey)) {
            // intent cannot be null here, since a null fromKey never equals the tag.
            onWidgetClick(intent.getAction(), intent.getStringExtra("areaId"));
        } else if ("startservice_widget_net_connected_ok".equals(fromKey)) {
            // Online again, the clock set or the phone started: alarms are armed again and the
            // widget city's weather is fetched.
            WeatherCommon.getInstance().restartAlarms(this);
            refreshWeather(false);
        } else {
            // Placed, skin changed, or any other broadcast: redraw with the current skin.
            WidgetHelper.getInstance(this).reapplySkin();
        }
        // The default result asks the system to recreate the service after it is killed, with a
        // null intent, which the check above handles.
        return super.onStartCommand(intent, flags, startId);
    }

    private void onWidgetClick(String action, String areaId) {
        // A refresh tap passes true, so the user sees a loading state or, when offline, a toast.
        if (WeatherWidget.WIDGET_REFRESH_TAG.equals(action)) {
            refreshWeather(true);
        } else if (WeatherWidget.CITY_CHANGE_FLAG.equals(action)) {
            showNextCity();
        } else {
            // Body opens the app on the widget city, time the alarm clock, date the lunar calendar.
            Intent mainIntent = new Intent(this, NewMainActivity.class);
            if (WeatherWidget.WIDGET_TIME_TAG.equals(action)) {
                mainIntent.putExtra("jump_to_2345_alarm_clock", true);
            } else if (WeatherWidget.WIDGET_DATE_TAG.equals(action)) {
                mainIntent.putExtra("lunarView", true);
            } else {
                // Any other action, including none, opens the app on the tapped widget's area.
                mainIntent.putExtra("redirect_city_id", areaId);
                // Sets the "resume_come_from_widget" preference; nothing in this class clears it.
                PreferenceHelper.getInstance(this).putBoolean("resume_come_from_widget", true);
            }
            // Starting an activity from a Service context throws without FLAG_ACTIVITY_NEW_TASK.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        }
    }

    /**
     * The widgets show the city stored as "changed_city" (WeatherCommon.getCurrentArea); this moves
     * it to the next saved city, wrapping at the end, and redraws from that city's cache.
     */
    private void showNextCity() {
        List<MenuItemCity> cities = MenuItemCityUtil.getCityList(this, false);
        BaseArea current = WeatherCommon.getCurrentArea(this);
        // With no or one saved city there is nothing to switch to, and without a current area
        // there is no position; either way only the redraw below runs.
        if (cities.size() > 1 && current != null) {
            // Stays 0 when the current city is not in the list, so the second city is chosen next.
            int index = 0;
            // The loop does not break, so with a duplicated area id the last match wins.
            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).getAreaId().equals(current.getAreaId())) {
                    index = i;
                }
            }
            // Wraps with modulo: with 3 cities and the current one at index 2, (2 + 1) % 3 = 0
            // selects the first.
            PreferenceHelper.getInstance(this).putString2("changed_city",
                    cities.get((index + 1) % cities.size()).getAreaId());
        }
        // Runs even when the city did not change, so a tap always gets a redraw.
        WidgetHelper.getInstance(this).update(this, null);
    }

    /**
     * Fetches the widget city's weather on a worker thread (saved to the cache by the loaders), then
     * redraws every widget with it. Offline, the widgets are redrawn from the cache.
     */
    private void refreshWeather(boolean showLoading) {
        // The area is read once before the thread starts, so the fetch uses the city shown at call
        // time even if "changed_city" moves meanwhile.
        final BaseArea area = WeatherCommon.getCurrentArea(this);
        // Without a city or a connection nothing is fetched; only a user tap (showLoading) gets
        // the toast, and background refreshes stay silent.
        if (area == null || !NetStateUtils.isHttpConnected(this)) {
            if (showLoading) {
                Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            }
            WidgetHelper.getInstance(this).update(this, null);
            return;
        }
        if (showLoading) {
            // Shown before the thread starts, so the tap gets feedback at once.
            WidgetHelper.getInstance(this).showLoading();
        }
        // Each call starts its own thread; concurrent refreshes are not merged.
        new Thread() {
            @Override
            public void run() {
                AreaWeatherInfo info = null;
                try {
                    // International areas are fetched by id through WeatherLoader; others go
                    // through DataRepository with the whole area.
                    if (area.isInternational()) {
                        info = WeatherLoader.fetchWeather(area.getAreaId(), WidgetService.this);
                    } else {
                        info = DataRepository.loadAreaWeather(area, WidgetService.this);
                    }
                    // The time is stored only on success, as a millisecond string under the key
                    // areaId + "last_update_time".
                    if (info != null) {
                        PreferenceHelper.getInstance(WidgetService.this).putString2(
                                area.getAreaId() + "last_update_time", "" + System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    // Any failure leaves info null, so the redraw below still runs and falls back
                    // to the cache.
                    e.printStackTrace();
                }
                // A final copy is needed for the Runnable below, because info is reassigned.
                final AreaWeatherInfo result = info;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WidgetHelper.getInstance(WidgetService.this).update(WidgetService.this, result);
                    }
                });
            }
        }.start();
    }
}
