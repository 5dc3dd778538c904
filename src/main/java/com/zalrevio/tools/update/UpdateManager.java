/*
 * Runs a version check on the shared pool. It fetches JSON from the update URL with this build's
 * version code appended, parses it into UpdateResponse, and stores the check time. It then ranks
 * the answer with outcome against the ignored version and posts the matching listener call to the
 * main thread. The listener, callback and canIgnore live on one lazily created singleton.
 * checkUpdate captures listener and canIgnore when it is called, so setting them afterwards
 * affects only later checks.
 */
package com.zalrevio.tools.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zalrevio.BuildConfig;
import com.zalrevio.activity.UpdateActivity;
import com.zalrevio.http.HttpUtil;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.ThreadPoolUtil;

/**
 * Asks the update server for the newest version and tells the listener whether this app is
 * behind; shows the update prompt.
 */
public class UpdateManager {

    private static final String UPDATE_URL = "http://weather.example/api/checkUpdate.php?version=";

    private static UpdateManager instance;
    private UpdateListener listener;
    private UpdateCallback callback;
    /**
     * By default an ignored version is reported through ingnored.
     */
    private boolean canIgnore = true;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UpdateManager() {
    }

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    public UpdateCallback getCallback() {
        return callback;
    }

    /** Whether a version the user ignored is reported as ignored rather than as an update. */
    public void setCanIgnore(boolean canIgnore) {
        this.canIgnore = canIgnore;
    }

    /**
     * Fetches the update info in the background. A completed check is stored as
     * last_check_update_time; a failed fetch tells the listener nothing.
     */
    public void checkUpdate(Context context) {
        final Context appContext = context.getApplicationContext();
        final UpdateListener target = listener;
        final boolean ignoreAllowed = canIgnore;
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                final UpdateResponse response;
                try {
                    // Any exception from fetching or parsing ends the check silently, and no time
                    // is stored.
                    String text = HttpUtil.get(UPDATE_URL + BuildConfig.VERSION_CODE);
                    response = TextUtils.isEmpty(text) ? null : JSON.parseObject(text, UpdateResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // An empty body, or a response without a version, also ends the check without
                // storing the time.
                if (response == null || TextUtils.isEmpty(response.getVersion())) {
                    return;
                }
                PreferenceHelper prefs = PreferenceHelper.getInstance(appContext);
                prefs.putLong("last_check_update_time", System.currentTimeMillis());
                final int outcome = outcome(response, prefs.getString("update_ignored_version"), ignoreAllowed);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A check started with no listener still stores its time.
                        if (target == null) {
                            return;
                        }
                        if (outcome == 0) {
                            target.noUpdate(response);
                        } else if (outcome == 1) {
                            target.ingnored(response);
                        } else if (outcome == 2) {
                            target.forceUpdate(response);
                        } else {
                            target.needUpdate(response);
                        }
                    }
                });
            }
        });
    }

    /** 0 no update, 1 ignored, 2 forced, 3 recommended. */
    static int outcome(UpdateResponse response, String ignoredVersion, boolean canIgnore) {
        int version;
        try {
            // Trimmed before parsing, but the ignored-version match below compares the raw string,
            // so " 21" parses to 21 yet does not equal "21".
            version = Integer.parseInt(response.getVersion().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
        // Example with VERSION_CODE 20: "20" or "19" give 0, and "abc" already gave 0 above. "21"
        // gives 1 when it equals the ignored version and ignoring is allowed; otherwise it gives 2
        // if force is set and 3 if not.
        if (version <= BuildConfig.VERSION_CODE) {
            return 0;
        }
        // The ignore check comes before the force check, so an ignored forced version also yields
        // 1 while canIgnore is true.
        if (canIgnore && response.getVersion().equals(ignoredVersion)) {
            return 1;
        }
        return response.isForce() ? 2 : 3;
    }

    public void showUpdateActivity(Activity activity, UpdateResponse response) {
        Intent intent = new Intent(activity, UpdateActivity.class);
        intent.putExtra("response", response);
        intent.putExtra("isUmengUpdate", false);
        // Passes the manager's current canIgnore, not the value used by the check that produced
        // response.
        intent.putExtra("canIgnore", canIgnore);
        activity.startActivity(intent);
    }
}
