/*
 * Holds a context, a Handler bound to the main looper, and an optional listener; install starts a
 * background thread running a VitamioInitTask given this object, and the Handler passes its
 * messages to an InitResultCallback built with this object.
 */
package com.zalrevio.video;

import android.content.Context;
import android.os.Handler;

public class VideoPlugin {

    Context context;
    public static final String ZIP_NAME = "vitamio.zip";
    public static final String PLUGIN_URL = "http://app.example/daohang/video/vitamio.zip";
    Handler handler = null;
    private final int MSG_SUCCESS = 1;
    private final int MSG_FAILURE = 2;
    VideoPluginListener installCallback;
    private Handler.Callback callback = new InitResultCallback(this);
    public static final String PLUGIN_CONFIG_NAME = "dynamic_link_library_default.json";

    public interface VideoPluginListener {
        void onSuccess();
        void onFailure();
    }

    public VideoPlugin(Context context) {
        this.context = context;
        // Messages sent to this handler are handled on the main thread.
        handler = new Handler(context.getMainLooper(), callback);
    }

    public VideoPlugin(Context context, VideoPluginListener listener) {
        // With the one-argument constructor, installCallback stays null.
        this(context);
        this.installCallback = listener;
    }

    public void install() {
        // Each call starts a new thread.
        new Thread(new VitamioInitTask(this)).start();
    }
}
