/*
 * Tracks one app session at a time in static fields: onResume starts a random-UUID session with
 * its start time, events are stored under the current session id, and onPause hands the session's
 * timing to an upload thread and clears it. Resume and pause are synchronized on the class so the
 * two fields always change together.
 */
package com.pelvivia.log;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.log.upload.SessionUploadThread;
import com.pelvivia.util.NetworkUtils;

import java.util.UUID;

/**
 * The statistics entry point: counts events, opens a session on resume and closes it on pause,
 * which stores it and sends what is stored (SessionUploadThread). It needs no set-up: its store
 * is made on first use. The manifest's meta-data give app_key, project_name and arrive_interval
 * (hours online before the arrival report).
 */
public final class Statistics {

    /** The sendData type, also the server action, of the stored events and sessions. */
    public static final String SEND_TYPE = "log";

    /**
     * Null between onPause and the next onResume; events logged then are stored with an empty
     * session.
     */
    private static String session;
    private static long sessionStart;

    public static void onEvent(Context context, String name) {
        TjLog.saveEvent(context, session, name, System.currentTimeMillis());
    }

    public static synchronized void onResume(Context context) {
        // A second onResume without a pause keeps the running session and its start time.
        if (session == null) {
            session = UUID.randomUUID().toString();
            sessionStart = System.currentTimeMillis();
        }
    }

    public static synchronized void onPause(Context context) {
        // A pause with no open session does nothing.
        if (session == null) {
            return;
        }
        long end = System.currentTimeMillis();
        // Start, end and their difference in milliseconds, e.g. start 1000 and end 6000 give a
        // total of 5000.
        new SessionUploadThread(context.getApplicationContext(), session, sessionStart, end,
                end - sessionStart, 0, SEND_TYPE, false).start();
        session = null;
    }

    /** Hours of network time before the arrival report; 24 when the manifest names none. */
    public static int getAppArriveInterval(Context context) {
        String value = getAppTJParam(context, "arrive_interval");
        // Surrounding spaces are trimmed, so " 12 " gives 12; text that is not a whole number
        // throws NumberFormatException.
        return TextUtils.isEmpty(value) ? 24 : Integer.parseInt(value.trim());
    }

    public static String getAppTJParam(Context context, String key) {
        return NetworkUtils.getMetaData(context, key);
    }
}
