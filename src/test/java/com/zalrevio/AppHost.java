/*
 * Plays the phone around the app in Robolectric tests through static helpers. They send the app's
 * network traffic to a stub server by proxy properties, feed positions to the location providers,
 * and keep a task of activity controllers whose lifecycle calls follow the system's launch rules.
 * They also advance the main looper in fixed steps, starting whatever activity the app asks for,
 * and read or tap what the screen shows. All state is static and shared within the JVM: the
 * server, the task with its stopped set, and the application that owns the task. Every controller
 * in the stopped set is also in the task, because start, close and run keep the two in step.
 */
package com.zalrevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The host's part, as a phone would play it: the app's servers (the stub server, reached through the
 * JVM's proxy setting), a location fix, the launcher intent, the main looper and time running, and
 * what the screen shows.
 */
public final class AppHost {

    /**
     * Built once by startServer and shared until stopServer; null while no server runs.
     */
    private static StubServer server;
    /** The app's task: the activities started through {@link #start}, bottom first. */
    private static final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    /**
     * Controllers of the task that were stopped and not yet restarted: they need restart before
     * resume, and close takes them out instead of stopping them a second time.
     */
    private static final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();
    /**
     * The application the task belongs to; when the running application differs, the next start
     * drops the old task.
     */
    private static Application taskOwner;

    private AppHost() {
    }

    /** Starts the stub server; the JVM's proxy settings send the app's http and https requests to it, and https trusts its certificate. */
    public static StubServer startServer() throws Exception {
        // Only the first call starts the server and sets the JVM-wide settings; later calls return
        // the same instance until stopServer.
        if (server == null) {
            server = StubServer.start(0);
            // Plain http and https go to two different ports of the stub, both read from the
            // server once it has started.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.getHttpsPort()));
            // An empty list means no host bypasses the proxy, so even loopback requests, which the
            // JVM's default list leaves out, reach the stub.
            System.setProperty("http.nonProxyHosts", "");
            // A trust manager built from the stub's key store becomes the trust of every
            // HttpsURLConnection opened afterwards, so https requests through the stub accept its
            // certificate.
            javax.net.ssl.TrustManagerFactory trust = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
            trust.init(server.trustStore());
            javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
            tls.init(null, trust.getTrustManagers(), null);
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        }
        return server;
    }

    /**
     * The proxy properties and the socket factory stay as they are; a later startServer starts a
     * new server and sets them again for its ports.
     */
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The fix the phone's location providers report. */
    public static void setLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched on and given the same position, stamped with the current
        // time, so either one the app asks reports it as current.
        for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(location);
        }
    }

    /**
     * Taps the launcher icon: starts the activity the manifest's MAIN/LAUNCHER intent names. The build
     * here is not signed: the package is installed with no signature, as an unsigned build has none
     * (Robolectric leaves the list null, which no phone does).
     */
    public static Activity launch() {
        // The unsigned install must come first, because start alone keeps whatever signatures the
        // package holds.
        installUnsigned();
        return start(launcherIntent());
    }

    /** The intent the launcher sends when the app's icon is tapped. */
    public static Intent launcherIntent() {
        // Answered from the manifest of the app under test; null when no activity declares
        // MAIN/LAUNCHER.
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /**
     * Starts the intent's activity as the system would: on top of the task (the one below is paused, and
     * stopped unless the new window is translucent), or, for a singleTask activity or FLAG_ACTIVITY_CLEAR_TOP,
     * back to the instance already in the task (those above it are destroyed) with the intent delivered to
     * onNewIntent.
     */
    public static Activity start(Intent intent) {
        try {
            // Robolectric gives each test a new Application, so a task left by the last test is
            // forgotten here, never finished.
            if (taskOwner != app()) {
                task.clear();
                stopped.clear();
                taskOwner = app();
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The launch mode comes from the manifest entry of that component.
            int mode = app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            // Searched from the top so the nearest instance is reused. Example: with task [Main,
            // Clock, Guide] and an intent for a singleTask Clock, index 1 matches, Guide is
            // closed, and Clock is restarted if stopped, gets the intent and resumes; a singleTop
            // activity matches only at the top index.
            for (int i = task.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> found = task.get(i);
                if (found.get().getClass() == type && !found.get().isFinishing() && (mode == ActivityInfo.LAUNCH_SINGLE_TASK
                        || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                        || mode == ActivityInfo.LAUNCH_SINGLE_TOP && i == task.size() - 1)) {
                    // Only an instance on top is still resumed and needs pausing before
                    // onNewIntent; one further down was paused when another started over it.
                    if (i == task.size() - 1) {
                        found.pause();
                    }
                    // Everything above the reused instance is ended, top first.
                    while (task.size() > i + 1) {
                        close(task.size() - 1);
                    }
                    // Only a stopped instance goes through restart, so a merely paused one does
                    // not see onStart again.
                    return (stopped.remove(found) ? found.restart() : found).newIntent(intent).resume().get();
                }
            }
            ActivityController<? extends Activity> below = task.isEmpty() ? null : task.get(task.size() - 1);
            if (below != null) {
                // The old top is paused before the new activity is created, the order the system
                // uses.
                below.pause();
            }
            // The Choreographer mode is switched just around setup and then restored, so the
            // caller's setting outlives this start.
            boolean paused = org.robolectric.shadows.ShadowChoreographer.isPaused();
            org.robolectric.shadows.ShadowChoreographer.setPaused(framesFollowClock(type));
            // Robolectric's setup runs create, start, post-create and resume, then makes the
            // window visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            org.robolectric.shadows.ShadowChoreographer.setPaused(paused);
            task.add(controller);
            // The new activity's theme decides whether the one below only pauses (translucent
            // window) or is also stopped.
            android.content.res.TypedArray window = controller.get().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
            // A finishing activity below is stopped and ended whatever the new window is.
            if (below != null && (below.get().isFinishing() || !window.getBoolean(0, false))) {
                below.stop();
                stopped.add(below);
                if (below.get().isFinishing()) {
                    close(task.indexOf(below));
                }
            }
            window.recycle();
            return controller.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the activity at the index of the task (paused and stopped first as needed). */
    private static void close(int index) {
        // The index is taken before removal, so index == size afterwards means the removed one was
        // the top, the only one that can still be resumed.
        ActivityController<? extends Activity> controller = task.remove(index);
        if (index == task.size()) {
            controller.pause();
        }
        // One that is already stopped is only taken out of the set; any other is stopped before it
        // is destroyed.
        if (!stopped.remove(controller)) {
            controller.stop();
        }
        controller.destroy();
    }

    /**
     * Lets the main looper, its clock and the app's background threads run for the given time, starting
     * each activity the app opens; returns the activity on top. The looper's clock moves at least half of
     * that time however slow the machine is.
     */
    public static Activity run(Activity current, long millis) {
        // The loop ends only when the wall time is over and at least millis/100 steps ran, each
        // idling the looper 50 ms. Example: millis 500 needs at least 5 steps, 250 ms of looper
        // time, on a slow machine; a fast one keeps stepping until 500 ms of wall time have
        // passed.
        long end = System.currentTimeMillis() + millis;
        for (long step = 0; System.currentTimeMillis() < end || step < millis / 100; step++) {
            boolean paused = org.robolectric.shadows.ShadowChoreographer.isPaused();
            org.robolectric.shadows.ShadowChoreographer.setPaused(framesFollowClock(current.getClass()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            org.robolectric.shadows.ShadowChoreographer.setPaused(paused);
            // Each step takes at most one started activity. An intent with no component is taken
            // from the queue and ignored.
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = start(next);
            } else if (current.isFinishing() && !task.isEmpty() && task.get(task.size() - 1).get() == current) {
                close(task.size() - 1);
                if (!task.isEmpty()) {
                    ActivityController<? extends Activity> below = task.get(task.size() - 1);
                    current = (stopped.remove(below) ? below.restart() : below).resume().get();
                }
            }
            try {
                // The wall-clock pause gives the app's background threads time to post their
                // results to the looper.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is set again and the loop ends early, returning the current
                // top.
                Thread.currentThread().interrupt();
                break;
            }
        }
        return current;
    }

    /**
     * A guide's endless animation can keep an auto-advancing Choreographer's next frame due for ever: while
     * one starts or shows, frames follow the clock.
     */
    private static boolean framesFollowClock(Class<? extends Activity> type) {
        // If frames already follow the looper's clock, that mode is kept; otherwise it is turned
        // on only for the two guide activities.
        return org.robolectric.shadows.ShadowChoreographer.isPaused() || type == com.zalrevio.activity.ClockHelpActivity.class
                || type == com.zalrevio.activity.WidgetGuideActivity.class;
    }

    /** As {@link #run}, but stops as soon as the condition holds for the activity on top. */
    public static Activity runUntil(Activity current, java.util.function.Predicate<Activity> condition, long millis) {
        // Each pass is run(current, 100), which takes at least one 50 ms step; the condition is
        // tested before every pass, the first one too. The loop stops once the condition holds, or
        // once the wall time is over and at least millis/100 passes ran. Example: millis 3000
        // means at least 30 passes and 1.5 s of looper time.
        long end = System.currentTimeMillis() + millis;
        for (long step = 0; !condition.test(current) && (System.currentTimeMillis() < end || step < millis / 100); step++) {
            current = run(current, 100);
        }
        return current;
    }

    /** The phone's clock shows the given time now (the JVM's zone moves; the app and the stub server read it). */
    public static void clockAt(int hour, int minute) {
        // Minutes past UTC midnight now, from 0 to 1439.
        long now = System.currentTimeMillis() % 86400000L / 60000L;
        // The zone offset in minutes, folded into -720 to 719 so the date shifts as little as
        // possible. Example: at 10:00 UTC (600) with 07:30 wanted (450), floorMod(450 - 600 + 720,
        // 1440) - 720 = -150, which gives GMT-02:30.
        long offset = Math.floorMod(hour * 60 + minute - now + 720, 1440) - 720;
        // A custom GMT±hh:mm zone: the instant stays the same, only local readings change, and
        // seconds are not matched.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** The texts the screen shows, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** As {@link #visibleTexts(Activity)}, within the given window's view (a dialog's). */
    public static List<String> visibleTexts(View root) {
        // Each entry is {y, x, text} in screen coordinates; sorting by y and then x reads rows top
        // to bottom and each row left to right.
        List<Object[]> found = new ArrayList<>();
        collect(root, found);
        found.sort((a, b) -> ((int) a[0] != (int) b[0]) ? Integer.compare((int) a[0], (int) b[0]) : Integer.compare((int) a[1], (int) b[1]));
        List<String> texts = new ArrayList<>();
        for (Object[] entry : found) {
            texts.add((String) entry[2]);
        }
        return texts;
    }

    private static void collect(View view, List<Object[]> found) {
        // A view that is not shown hides its whole subtree, so nothing below it is collected.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped, and the others are kept trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                found.add(new Object[] {location[1], location[0], text.toString().trim()});
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), found);
            }
        }
    }

    /**
     * Writes what the window shows as a PNG, with the dialog showing over it placed and dimmed as the phone
     * does (needs Robolectric's native graphics mode).
     */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // At least 1×1, because Bitmap.createBitmap rejects a zero width or height, which a window
        // has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // View animations (the backgrounds' fade-ins) run on the window's frame time, which no frame of the host
        // moves: a first frame starts them, and the shot is the frame drawn half a second later.
        Object frame = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
        org.robolectric.util.ReflectionHelpers.setField(frame, "mDrawingTime", android.os.SystemClock.uptimeMillis());
        root.draw(canvas);
        // Running for 500 ms moves the looper clock, and with it the uptime that becomes the
        // second drawing time.
        run(activity, 500);
        org.robolectric.util.ReflectionHelpers.setField(frame, "mDrawingTime", android.os.SystemClock.uptimeMillis());
        // The first drawing is erased to transparent, so the image keeps only the later frame.
        bitmap.eraseColor(0);
        root.draw(canvas);
        // Only the latest dialog, and only while it shows, is drawn over the activity in its own
        // placement.
        android.app.Dialog dialog = dialog();
        if (dialog != null) {
            android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            View window = dialog.getWindow().getDecorView();
            if ((params.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // The dim is black at the dialog's dimAmount, scaled to 0-255: 0.6 gives an alpha
                // of 153.
                canvas.drawARGB((int) (params.dimAmount * 255), 0, 0, 0);
            }
            android.graphics.Rect place = new android.graphics.Rect();
            // Gravity.apply places the dialog's window inside the whole bitmap with the layout's x
            // and y offsets, as the window manager would.
            android.view.Gravity.apply(params.gravity, window.getWidth(), window.getHeight(),
                    new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), params.x, params.y, place);
            canvas.translate(place.left, place.top);
            window.draw(canvas);
        }
        // The file path must name a parent folder, which is created when missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Application app() {
        // Robolectric's application for the running test; it changes from test to test.
        return RuntimeEnvironment.getApplication();
    }

    /** The phone's location switched off: no provider is enabled. */
    public static void noLocation() {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Every provider the manager lists is switched off, not only the two that setLocation
        // switches on.
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setProviderEnabled(provider, false);
        }
    }

    /** The dialog showing on top, or null. */
    public static android.app.Dialog dialog() {
        // Only the latest dialog is considered, so an older one still open is never returned.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Taps, as a finger would, the first shown text equal to the given one in the activity's dialog on top
     * (else the activity): the nearest clickable view holding it, or the list/grid row it sits in. False if none.
     */
    public static boolean tap(Activity activity, String text) {
        android.app.Dialog dialog = dialog();
        // The dialog's context is unwrapped through ContextWrappers down to an Activity, to learn
        // which activity owns the dialog.
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        // With no dialog, or one owned by another activity, the tap goes to the given activity's
        // window.
        return tap((owner == activity ? dialog.getWindow() : activity.getWindow()).getDecorView(), text);
    }

    /** As {@link #tap(Activity, String)}, within the given view. */
    public static boolean tap(View root, String text) {
        // Starting from the first shown TextView, depth first, whose trimmed text is equal, the
        // walk climbs parent by parent until a view handles clicks or sits directly in an
        // AdapterView; it ends above the root.
        for (View v = find(root, x -> x.isShown() && x instanceof TextView && text.equals(String.valueOf(((TextView) x).getText()).trim()));
                v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                // performClick returns true when a click listener ran.
                return v.performClick();
            }
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                // At this point the climb has reached the row itself, the AdapterView's direct
                // child, and the list reports that row's position.
                int position = list.getPositionForView(v);
                return list.performItemClick(v, position, list.getItemIdAtPosition(position));
            }
        }
        return false;
    }

    /** The user's saved cities (international ids start with 8), the first the default. */
    public static void saveCities(String... areaIds) {
        // The database helper is set up for this test's application before any insert.
        com.zalrevio.data.WeatherDatabaseHelper.init(app());
        for (String id : areaIds) {
            // The city object comes from the international or the domestic lookup, chosen by the
            // id's first character; both go to the same insert, in argument order.
            com.zalrevio.data.MenuItemCityUtil.insertCity(app(), id.startsWith("8") ? com.zalrevio.data.InternationalCityUtil.getCityById(app(), id)
                    : com.zalrevio.data.DomesticCityDbUtil.getCityByAreaId(app(), id));
        }
    }

    /** The first view, depth first from the given one, that matches. */
    public static View find(View view, java.util.function.Predicate<View> match) {
        // Pre-order: the view itself is tested before its children, and the first match in child
        // order wins; null when nothing in the subtree matches.
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A new process for the next start: the test sandbox keeps the app's statics between tests, so the
     * singletons a process would build afresh (preferences, databases, shared caches) are dropped.
     */
    public static void freshProcess() throws ReflectiveOperationException {
        // Class names are relative to com.zalrevio.
        for (String name : new String[] {"tools.PreferenceHelper", "data.WeatherDatabaseHelper", "callback.WeatherCommon",
                "data.TownUtil", "data.LeftCityDataUtil", "informationflow.InformationFlowCache", "voice.VoiceBroadcaster"}) {
            for (java.lang.reflect.Field field : Class.forName("com.zalrevio." + name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only non-final reference fields are reset; primitive and final fields keep their
                // values.
                if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    // A collection is emptied, not nulled, because a class's static initializer
                    // runs only once and would not build it again.
                    if (field.get(null) instanceof java.util.Collection) {
                        ((java.util.Collection<?>) field.get(null)).clear();
                    } else {
                        field.set(null, null);
                    }
                }
            }
        }
        // Built at once for this test's application, so work still running from the last test cannot
        // build them on its own (old) files.
        com.zalrevio.tools.PreferenceHelper.getInstance(app());
        com.zalrevio.data.WeatherDatabaseHelper.getInstance(app());
    }

    /** The package installed as {@link #launch} finds it (unsigned), for a start from another entry point (a widget tap). */
    public static void installUnsigned() {
        install();
    }

    /** The package installed as the phone holds it, signed with the given signatures (none: unsigned). */
    public static void install(Signature... signatures) {
        // The shadow's mutable package info is changed in place, so the app's later signature
        // queries see these. With no arguments the array is empty, not null.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures = signatures;
    }
}
