/*
 * Stands in for the launcher in widget tests by extending Robolectric's AppWidgetManager shadow.
 * Tests reset the process with freshProcess and store cities with saveCity. They then place
 * widgets, which binds an id and delivers the enable and update broadcasts straight to the
 * provider. Whatever the provider or a tap starts is run by runServices, which drains the
 * started-service queue and runs only WidgetService. waitFor repeats that, with looper time and
 * real sleeps, until one of the widget's visible texts, as read by texts, matches.
 */
package com.zalrevio.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zalrevio.AppHost;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.WeatherDatabaseHelper;
import com.zalrevio.services.WidgetService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's part in the widget tests, with Robolectric's AppWidgetManager shadow as the widget host.
 * A launcher shows updateAppWidget(ComponentName, views) on every widget bound to that provider; the
 * shadow drops that form, so this one adds it. Widgets are placed as the system does (an id bound, then
 * the APPWIDGET_ENABLED/UPDATE broadcasts sent to the provider alone), and the services the app starts
 * run through Robolectric's service controller.
 */
@Implements(AppWidgetManager.class)
public class HomeScreen extends ShadowAppWidgetManager {

    /**
     * Widget ids handed out by place, starting at 1; nothing here resets the counter, so ids keep
     * rising across calls.
     */
    private static int nextId = 1;

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // Every id bound to the provider gets the same views; with none bound the array is empty
        // and nothing is shown.
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    static ShadowAppWidgetManager host() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /** A new process with the app's data set up (the statics the test sandbox keeps are dropped). */
    static void freshProcess() throws ReflectiveOperationException {
        AppHost.freshProcess();
        // Clears WidgetHelper's cached instance, so the next use builds one against the fresh app;
        // colorStyle is likewise set back to 0.
        java.lang.reflect.Field instance = WidgetHelper.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WeatherCommon.colorStyle = 0;
        WeatherDatabaseHelper.init(app());
    }

    static void saveCity(String id, String name) {
        BaseArea area = new BaseArea();
        area.setAreaId(id);
        area.setAreaName(name);
        MenuItemCityUtil.insertCity(app(), area);
    }

    /** Places a widget of the provider: a new id bound, ENABLED for the first of its kind, then UPDATE. */
    static int place(Class<? extends AppWidgetProvider> provider) {
        // The count is taken before binding, so ENABLED is sent only for the first widget. The
        // first call binds 1 and sends ENABLED, then UPDATE for [1]; the second binds 2 and sends
        // UPDATE for [2] only.
        boolean first = AppWidgetManager.getInstance(app()).getAppWidgetIds(new ComponentName(app(), provider)).length == 0;
        int id = nextId++;
        host().bindAppWidgetId(id, new ComponentName(app(), provider));
        if (first) {
            deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        }
        deliver(provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        return id;
    }

    /** An explicit broadcast to the provider alone, as the system sends the APPWIDGET_* actions. */
    static void deliver(Class<? extends AppWidgetProvider> provider, Intent intent) {
        try {
            // A new provider instance handles each broadcast, and setting the component makes the
            // intent explicit; reflection failures are rethrown unchecked, so callers need not
            // declare them.
            provider.getDeclaredConstructor().newInstance().onReceive(app(), intent.setComponent(new ComponentName(app(), provider)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the WidgetService starts the app has asked for so far; returns their intents. */
    static List<Intent> runServices() {
        List<Intent> run = new ArrayList<>();
        // Idling first lets starts posted to the main looper reach the queue before it is drained.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
            if (WidgetService.class.getName().equals(next.getComponent().getClassName())) {
                // Start ids run 1, 2 and onward in run order; other started services are taken off
                // the queue without being run.
                Robolectric.buildService(WidgetService.class, next).create().startCommand(0, run.size() + 1);
                run.add(next);
            }
            // Idling after each command lets any starts it posts be drained in this same loop.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return run;
    }

    /** Taps a view of the widget (its PendingIntent starts the service), then runs the services started. */
    static List<Intent> tap(int widgetId, int viewId) {
        host().getViewFor(widgetId).findViewById(viewId).performClick();
        return runServices();
    }

    /** Lets the main looper and background threads run until the widget shows the text (at most millis). */
    static boolean waitFor(int widgetId, String regex, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!shows(widgetId, regex) && System.currentTimeMillis() < end) {
            // Each pass moves looper time by 100 ms and sleeps 100 ms of real time for background
            // threads; the final check after the loop lets a match at the deadline count.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runServices();
            Thread.sleep(100);
        }
        return shows(widgetId, regex);
    }

    static boolean shows(int widgetId, String regex) {
        for (String text : texts(widgetId)) {
            if (text.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    /** The texts the widget shows (visible TextViews). */
    static List<String> texts(int widgetId) {
        List<String> out = new ArrayList<>();
        collect(host().getViewFor(widgetId), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view is skipped together with its whole subtree, and empty texts are left out;
        // texts come out depth-first in layout order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
