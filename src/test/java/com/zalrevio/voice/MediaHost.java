package com.zalrevio.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.ClockHelpActivity;
import com.zalrevio.activity.MyApplication;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.data.DomesticCityDbUtil;
import com.zalrevio.data.MenuItemCityUtil;
import com.zalrevio.data.WeatherDatabaseHelper;
import com.zalrevio.plugin.DLLDownloader;
import com.zalrevio.tools.DownloadManager;
import com.zalrevio.tools.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's part for the sound and video tests: a new process for each test (the app's singletons
 * of an earlier test dropped), the network, the system running the app's services, and the media
 * layer (Robolectric's MediaPlayer shadow), which records what the app hands it to play.
 */
public final class MediaHost {

    /** What the app's media players were given, in order: asset names, clip names, URLs. */
    public static final List<String> played = Collections.synchronizedList(new ArrayList<String>());
    /** Play lengths in ms by name; others last 300 ms. */
    public static final Map<String, Integer> lengths = new HashMap<>();
    private static final Map<String, String> stubClips = new HashMap<>();
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    private MediaHost() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh process and media layer; assets are told apart by size, clip files by content. */
    public static void newProcess() throws IOException {
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(VoiceBroadcaster.class, "instance", null);
        ReflectionHelpers.setStaticField(VoiceBroadcaster.class, "isVoiceCopying", false);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DLLDownloader.class, "__INSTANCE", null);
        SpeechXF.speaking = false;
        services.clear();
        played.clear();
        lengths.clear();
        for (String dir : new String[] {"voice.example/bobao/fy150421", "app.weather.example/daohang/bobao/citys_res"}) {
            for (File f : new File("stubs/stubserver/files/" + dir).listFiles()) {
                stubClips.put(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1), f.getName());
            }
        }
        final Map<Long, String> assets = new HashMap<>();
        for (File f : new File("src/main/assets").listFiles()) {
            assets.put(f.length(), f.getName());
        }
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                return "asset:" + assets.get(new FileInputStream(fd).getChannel().size());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = nameOf(source);
            played.add(name);
            return new ShadowMediaPlayer.MediaInfo(lengths.getOrDefault(name, 300), 0);
        });
    }

    private static String nameOf(DataSource source) {
        for (File f : new File("src/main/assets").listFiles()) {
            if (source.equals(DataSource.toDataSource("asset:" + f.getName()))) {
                return f.getName();
            }
        }
        for (String file : new String[] {MyApplication.TEMP_FILE, MyApplication.BACK_FILE}) {
            if (source.equals(DataSource.toDataSource(file))) {
                try {
                    byte[] content = Files.readAllBytes(new File(file).toPath());
                    return stubClips.getOrDefault(new String(content, StandardCharsets.ISO_8859_1), new String(content, StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return String.valueOf(source);
    }

    /** The phone's network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, or -1 for none. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Saves the city as a user would have, then starts the app from its icon up to the city page. */
    public static Activity mainScreen(String cityId) {
        WeatherDatabaseHelper.init(app());
        MenuItemCityUtil.insertCity(app(), DomesticCityDbUtil.getCityByAreaId(app(), cityId));
        AppHost.setLocation(39.9, 116.4);
        return toMainScreen(AppHost.launch());
    }

    /** Runs the app until the city page shows, closing the one-time alarm tip as a user would. */
    public static Activity toMainScreen(Activity screen) {
        for (int i = 0; i < 3; i++) {
            screen = AppHost.runUntil(screen, a -> a instanceof ClockHelpActivity || a instanceof NewMainActivity
                    && a.findViewById(R.id.audio_btn) != null && a.findViewById(R.id.audio_btn).isShown(), 20000);
            if (screen instanceof ClockHelpActivity) {
                screen.findViewById(R.id.clock_help_layout).performClick();
            }
        }
        return screen;
    }

    /**
     * The system's part for services: a started service is created if it is not running and given the
     * intent; one stopped by stopService or stopSelf is destroyed. Only services of the given class.
     */
    public static void runServices(Class<? extends Service> type) {
        if (type == null) {
            return;
        }
        List<Intent> starts = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            starts.add(intent);
        }
        for (Intent intent : starts) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                ServiceController<? extends Service> c = services.get(type);
                if (c == null) {
                    services.put(type, c = Robolectric.buildService(type, intent).create());
                }
                c.withIntent(intent).startCommand(0, 1);
            }
        }
        boolean stopped = false;
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            stopped |= intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
        }
        ServiceController<? extends Service> c = services.get(type);
        if (c != null && (stopped || shadowOf(c.get()).isStoppedBySelf())) {
            services.remove(type);
            c.destroy();
        }
    }

    /** The running service of the class, or null. */
    public static Service runningService(Class<? extends Service> type) {
        ServiceController<? extends Service> c = services.get(type);
        return c == null ? null : c.get();
    }

    /** Lets the main looper's clock run for the given time with the service of the given class run by the system. */
    public static void pump(long millis, Class<? extends Service> type) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runServices(type);
        }
    }

    /** The texts of the dialog shown last, or an empty list when it is closed. */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts, null);
        }
        return texts;
    }

    /** Taps the button of the dialog shown last that reads the given text. */
    public static void tapDialog(String button) {
        List<android.view.View> found = new ArrayList<>();
        collect(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>(), found);
        for (android.view.View view : found) {
            if (button.equals(((android.widget.TextView) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + button);
    }

    private static void collect(android.view.View view, List<String> texts, List<android.view.View> views) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            texts.add(((android.widget.TextView) view).getText().toString());
            if (views != null) {
                views.add(view);
            }
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts, views);
            }
        }
    }

    /** The broadcasts the app has sent since the last call, by action. */
    public static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        return actions;
    }
}
