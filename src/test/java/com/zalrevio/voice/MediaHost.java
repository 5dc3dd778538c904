/*
 * Gives the sound and video tests the phone's side of the app. newProcess clears the app's
 * singletons by reflection and installs the media layer, network sets the active connection, and
 * runServices and pump run the app's services as the system would. The dialog and broadcast
 * helpers read what the app shows or sends. Every data source the app hands Robolectric's
 * MediaPlayer shadow is turned into a name: an asset file name, a stub clip name or the source
 * itself. The name is recorded in played and given a length from lengths. All state is static, so
 * newProcess must run at the start of each test before the app starts.
 */
package com.zalrevio.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrevio.AppHost;
import com.zalrevio.R;
import com.zalrevio.activity.ClockHelpActivity;
import com.zalrevio.activity.MyApplication;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.plugin.DLLDownloader;
import com.zalrevio.tools.DownloadManager;
import com.zalrevio.tools.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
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
    /**
     * Maps each stub clip's whole content to its file name, read as ISO-8859-1 so every byte
     * becomes exactly one char; filled by newProcess and read by nameOf.
     */
    private static final Map<String, String> stubClips = new HashMap<>();
    /**
     * One controller per running service class; an entry is removed when its service is destroyed.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    private MediaHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh process and media layer; assets are told apart by their first bytes, clip files by content. */
    public static void newProcess() throws IOException {
        // Dropping the singletons makes the app build them again, as a new process would.
        ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(VoiceBroadcaster.class, "instance", null);
        ReflectionHelpers.setStaticField(VoiceBroadcaster.class, "isVoiceCopying", false);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DLLDownloader.class, "__INSTANCE", null);
        SpeechXF.speaking = false;
        services.clear();
        played.clear();
        lengths.clear();
        // A clip the app saves to TEMP_FILE or BACK_FILE is later named by finding identical bytes
        // among these files.
        for (String dir : new String[] {"voice.example/bobao/fy150421", "app.weather.example/daohang/bobao/citys_res"}) {
            for (File f : new File("stubs/stubserver/files/" + dir).listFiles()) {
                stubClips.put(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1), f.getName());
            }
        }
        final Map<String, String> assets = new HashMap<>();
        // Assets of at least 64 bytes are keyed by their first 64 bytes; shorter ones are not
        // keyed, and their descriptors come out as "asset:null".
        for (File f : new File("src/main/assets").listFiles()) {
            if (f.isFile() && f.length() >= 64) {
                assets.put(new String(Files.readAllBytes(f.toPath()), 0, 64, StandardCharsets.ISO_8859_1), f.getName());
            }
        }
        // An asset's descriptor is the package file's, at the asset's offset: told apart by its first bytes.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                ByteBuffer head = ByteBuffer.allocate(64);
                // A positional read of 64 bytes at the asset's offset, which leaves the channel's
                // position unchanged.
                new FileInputStream(fd).getChannel().read(head, offset);
                // Yields the same "asset:" form that nameOf compares against.
                return "asset:" + assets.get(new String(head.array(), StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
        // Robolectric's player schedules a looping sound's restart twice per pass, so loops are made long.
        lengths.put("Lisa_Ono.ogg", 3600000);
        // 3600000 ms is one hour.
        lengths.put("n000.ogg", 3600000);
        lengths.put("天气妹__2/n000.ogg", 3600000);
        // Every prepared source is recorded in order and gets its listed length or 300 ms, with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = nameOf(source);
            played.add(name);
            return new ShadowMediaPlayer.MediaInfo(lengths.getOrDefault(name, 300), 0);
        });
    }

    /**
     * Resolves a source in order: an asset by name, then the temp or back file by content (stub
     * clip name, else the content as UTF-8 text), else the source's string form.
     */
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
                    return stubClips.getOrDefault(new String(content, StandardCharsets.ISO_8859_1),
                            new String(content, StandardCharsets.UTF_8));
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
        // Any negative type leaves no active network; otherwise a connected network of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Saves the city as a user would have, then starts the app from its icon up to the city page. */
    public static Activity mainScreen(String cityId) {
        AppHost.saveCities(cityId);
        AppHost.setLocation(39.9, 116.4);
        return toMainScreen(AppHost.launch());
    }

    /** Runs the app until the city page shows, closing the one-time alarm tip as a user would. */
    public static Activity toMainScreen(Activity screen) {
        // Up to three rounds, each waiting up to 20 s for either an open alarm tip or the main
        // activity with its audio button showing; a tip found is closed by tapping it.
        for (int i = 0; i < 3; i++) {
            screen = AppHost.runUntil(screen, a -> a instanceof ClockHelpActivity && !a.isFinishing() || a instanceof NewMainActivity
                    && a.findViewById(R.id.audio_btn) != null && a.findViewById(R.id.audio_btn).isShown(), 20000);
            if (screen instanceof ClockHelpActivity && !screen.isFinishing()) {
                screen.findViewById(R.id.clock_help_layout).performClick();
            }
        }
        return screen;
    }

    /**
     * The system's part for services: one stopped by stopService or stopSelf is destroyed; a started one
     * is created if it is not running and given the intent. Only services of the given class.
     */
    public static void runServices(Class<? extends Service> type) {
        if (type == null) {
            return;
        }
        boolean stopped = false;
        // Drains every stop request and only notes whether one was for this class; the others are
        // discarded.
        for (Intent intent; (intent = shadowOf(app()).getNextStoppedService()) != null; ) {
            stopped |= intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
        }
        ServiceController<? extends Service> c = services.get(type);
        // Destroyed when stopped from outside or stopped by itself; a later start creates it
        // again.
        if (c != null && (stopped || shadowOf(c.get()).isStoppedBySelf())) {
            services.remove(type);
            c.destroy();
        }
        // Started intents for other classes are consumed too and ignored.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                c = services.get(type);
                if (c == null) {
                    services.put(type, c = Robolectric.buildService(type, intent).create());
                }
                // Each start delivers the intent with flags 0 and start id 1.
                c.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /** The running service of the class, or null. */
    public static Service runningService(Class<? extends Service> type) {
        ServiceController<? extends Service> c = services.get(type);
        return c == null ? null : c.get();
    }

    /** Lets the main looper's clock run for the given time with the service of the given class run by the system. */
    public static void pump(long millis, Class<? extends Service> type) {
        if (type == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
            return;
        }
        // Runs in 100 ms steps with services handled between steps, so a time that is not a
        // multiple of 100 is rounded up, e.g. 250 ms runs as 300 ms.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runServices(type);
        }
    }

    /** The texts of the dialog shown last, or an empty list when it is closed. */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        // The views come in depth-first layout order, which gives title, message, then buttons.
        for (TextView view : dialogViews()) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** Taps the button of the dialog shown last that reads the given text. */
    public static void tapDialog(String button) {
        for (TextView view : dialogViews()) {
            if (button.equals(view.getText().toString())) {
                view.performClick();
                return;
            }
        }
        // Fails the test when no visible text matches.
        throw new AssertionError("no button " + button);
    }

    private static List<TextView> dialogViews() {
        List<TextView> views = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed or missing dialog gives an empty list.
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), views);
        }
        return views;
    }

    private static void collect(View view, List<TextView> views) {
        // Buttons are TextViews too; empty texts are left out, and an invisible or gone subtree is
        // skipped whole by the loop below.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            views.add((TextView) view);
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), views);
        }
    }

    /**
     * The speaker's broadcasts (audio_*) the app has sent since the last call, by action; the start-up loader's
     * other broadcasts may come at any time on a slow machine.
     */
    public static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (String.valueOf(intent.getAction()).startsWith("audio_")) {
                actions.add(intent.getAction());
            }
        }
        // Clearing drops every recorded broadcast, including ones other than audio_, so each call
        // sees only what came since the last.
        shadowOf(app()).clearBroadcastIntents();
        return actions;
    }
}
