/*
 * Builds and sends the statistics upload: sessions and events live in two autoincrement tables of
 * a lazily opened database, crash traces in a named preferences file, and sendData reads all
 * three, wraps them with a device header, XOR-encodes the JSON with the app key and posts it. Rows
 * and traces are removed only after the server's success answer and only up to what was read, so
 * data stored during a send waits for the next one. needSend decides whether a send is worth
 * starting; the logging, time and hash helpers serve the rest of the library.
 */
package com.pelvivia.log;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.pelvivia.log.model.SessionRecord;
import com.pelvivia.net.NetworkClient;
import com.pelvivia.util.ChannelReader;
import com.pelvivia.util.NetworkUtils;
import com.pelvivia.util.PreferencesHolder;
import com.pelvivia.util.RequestConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The statistics library's log, store and upload: sessions and events are kept in an SQLite
 * database (tj_statistics.db) and sent, with the stored crash traces, to the statistics server.
 */
public final class TjLog {

    /**
     * sendData appends its type as the action value of this query.
     */
    private static final String SEND_URL = "http://app.50bang.org/index.php?action=";
    /**
     * Crash traces, keyed by the text sent as their digest; needSend and sendData both read it.
     */
    private static final String ERROR_PREFS = "tj2345_error";

    /**
     * Opened on the first db() call and rebuilt only when a different application context arrives.
     */
    private static Store store;
    /**
     * Device id read once per process from the uuid file, or generated there.
     */
    private static String uuid;

    public static void logInfo(String tag, String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.i(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Short aliases that forward to logInfo and logDebug.
     */
    public static void i(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void d(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static String formatTime(long time, String pattern) {
        return formatDate(new Date(time), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        // A new formatter per call, so callers on different threads never share one; the default
        // locale decides names in the output.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Lowercase hex MD5 of the text. */
    public static String digest(String text) {
        try {
            // Hashes the UTF-8 bytes of the text, so the same text gives the same digest on every
            // device.
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff makes negative bytes print as two hex digits, e.g. byte -1
                // becomes ff instead of ffffffff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Wraps the checked exceptions of MD5 lookup and encoding as unchecked, so callers
            // need no try block.
            throw new IllegalStateException(e);
        }
    }

    /** The body cipher: the UTF-8 text XORed with the key's bytes in turn, then Base64. */
    public static String encrypt(String key, String data) {
        try {
            byte[] bytes = data.getBytes("UTF-8");
            byte[] keyBytes = key.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; i++) {
                // Key bytes repeat cyclically: with a 3-byte key, data byte index 3 uses key byte
                // 0. A zero-length key with non-empty data throws ArithmeticException from the
                // modulo, rethrown as IllegalStateException.
                bytes[i] ^= keyBytes[i % keyBytes.length];
            }
            // NO_WRAP keeps the whole encoded body on one line.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** App version, project, network, SIM, SIM change, device uuid and channel. */
    public static JSONObject buildHeader(Context context) {
        // Every field is best-effort: any exception stops filling and returns what was put so far,
        // so the header may be partial.
        JSONObject header = new JSONObject();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            header.put("version", info.versionName);
            header.put("version_code", info.versionCode);
            header.put("project", Statistics.getAppTJParam(context, "project_name"));
            header.put("net", NetworkUtils.getNetworkType(context));
            // A missing phone-state permission yields an empty sim instead of losing the fields
            // that follow.
            try {
                header.put("sim", NetworkUtils.getSimIdentifier(context));
            } catch (SecurityException e) {
                header.put("sim", "");
            }
            int simChange = NetworkUtils.checkSimChange(context);
            header.put("sim_change", simChange);
            // Only a result of 1 calls saveFirstImsi, and only after sim_change is put, so this
            // header still carries the 1.
            if (simChange == 1) {
                NetworkUtils.saveFirstImsi(context);
            }
            header.put("uuid", getUuid());
            String channel = ChannelReader.getChannel(context);
            header.put("channel", channel == null ? "" : channel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return header;
    }

    /**
     * Takes the text after "uuid:" in the file line, e.g. "uuid: ab12" gives "ab12" (5 skips the
     * marker); a missing marker or blank value makes a random UUID and writes it with
     * writeUuidFile.
     */
    private static synchronized String getUuid() {
        if (uuid == null) {
            String line = NetworkUtils.readUuidFile();
            int at = line.indexOf("uuid:");
            uuid = at < 0 ? "" : line.substring(at + 5).trim();
            if (uuid.length() == 0) {
                uuid = UUID.randomUUID().toString();
                NetworkUtils.writeUuidFile(uuid);
            }
        }
        return uuid;
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the insert.
     */
    public static long saveSession(Context context, ContentValues values) {
        return db(context).insert("tj_session", null, values);
    }

    static void saveEvent(Context context, String session, String name, long time) {
        ContentValues values = new ContentValues();
        // Events logged outside a session are stored with an empty session text.
        values.put("tj_session", session == null ? "" : session);
        values.put("tj_name", name);
        values.put("tj_time", time);
        db(context).insert("tj_event", null, values);
    }

    /** Forced, or something stored while the network is up. */
    public static boolean needSend(Context context, String type, boolean force) {
        // force skips both the stored-data check and the connectivity check.
        if (force) {
            return true;
        }
        SQLiteDatabase db = db(context);
        // Something counts as stored when either table has a row or any crash trace exists; the
        // network is checked only after that.
        boolean stored = count(db, "tj_session") + count(db, "tj_event") > 0
                || !PreferencesHolder.getNamedPreferences(context, ERROR_PREFS).getAll().isEmpty();
        return stored && NetworkUtils.isNetworkConnected(context);
    }

    /**
     * Posts the stored sessions, events and crash traces; they are deleted only when the server
     * answers {"status":true}.
     */
    public static synchronized void sendData(Context context, String type) {
        try {
            SQLiteDatabase db = db(context);
            // -1 means nothing was read; the later delete of _id <= -1 then removes nothing, since
            // autoincrement ids start at 1.
            long lastSession = -1;
            long lastEvent = -1;
            JSONArray sessions = new JSONArray();
            // Ordered by _id so the last row read carries the highest id, which bounds the delete
            // after a successful post.
            Cursor c = db.query("tj_session", new String[]{"_id", "tj_session", "tj_start", "tj_end", "tj_total_time", "tj_start_sended"},
                    null, null, null, null, "_id");
            try {
                while (c.moveToNext()) {
                    lastSession = c.getLong(0);
                    SessionRecord record = new SessionRecord();
                    record.session = c.getString(1);
                    record.startTime = c.getLong(2);
                    record.endTime = c.getLong(3);
                    record.totalTime = c.getInt(4);
                    record.startSended = c.getInt(5);
                    sessions.put(new JSONObject().put("session", record.session).put("start", record.startTime)
                            .put("end", record.endTime).put("total", record.totalTime).put("start_sended", record.startSended));
                }
            } finally {
                c.close();
            }
            JSONArray events = new JSONArray();
            c = db.query("tj_event", new String[]{"_id", "tj_session", "tj_name", "tj_time"}, null, null, null, null, "_id");
            try {
                while (c.moveToNext()) {
                    lastEvent = c.getLong(0);
                    // Event times go out as local date-time text, while session times stay
                    // millisecond numbers.
                    events.put(new JSONObject().put("session", c.getString(1)).put("name", c.getString(2))
                            .put("time", formatTime(c.getLong(3), "yyyy-MM-dd HH:mm:ss")));
                }
            } finally {
                c.close();
            }
            SharedPreferences errorPrefs = PreferencesHolder.getNamedPreferences(context, ERROR_PREFS);
            List<String> errorKeys = new ArrayList<String>();
            JSONArray errors = new JSONArray();
            // Keys are captured now so only the traces included in this body are removed later,
            // not ones stored during the post.
            for (Map.Entry<String, ?> entry : errorPrefs.getAll().entrySet()) {
                errorKeys.add(entry.getKey());
                errors.put(new JSONObject().put("digest", entry.getKey()).put("trace", String.valueOf(entry.getValue())));
            }
            JSONObject all = new JSONObject();
            all.put("header", buildHeader(context));
            all.put("session", sessions);
            all.put("event", events);
            all.put("error", errors);
            String project = Statistics.getAppTJParam(context, "project_name");
            // The project name is appended right after the JSON text before encoding, so the
            // server gets the JSON followed by that name; a missing name appends the text null.
            String body = encrypt(Statistics.getAppTJParam(context, "app_key"), all.toString() + project);
            // Throws IOException on a network error or a non-200 answer; the catch below then
            // keeps all data for the next send.
            String result = NetworkClient.getInstance().post(SEND_URL + type, RequestConfig.defaultConfig, body, context);
            logDebug("TJStatistics", "send data result: " + result);
            // Only a JSON reply whose status is true deletes anything; an empty, unparseable or
            // false reply leaves everything stored.
            if (!TextUtils.isEmpty(result) && new JSONObject(result).optBoolean("status")) {
                // Deleting by _id up to the last id read keeps rows inserted during the post,
                // which got higher ids.
                db.delete("tj_session", "_id <= ?", new String[]{String.valueOf(lastSession)});
                db.delete("tj_event", "_id <= ?", new String[]{String.valueOf(lastEvent)});
                SharedPreferences.Editor editor = errorPrefs.edit();
                for (String key : errorKeys) {
                    editor.remove(key);
                }
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static long count(SQLiteDatabase db, String table) {
        // The table name is concatenated into the SQL; only the two fixed table names are passed.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    private static synchronized SQLiteDatabase db(Context context) {
        Context app = context.getApplicationContext();
        // A new helper is made only when none exists or a different application context object is
        // passed.
        if (store == null || store.context != app) {
            store = new Store(app);
        }
        // The first open creates the file and runs onCreate to build both tables.
        return store.getWritableDatabase();
    }

    private static final class Store extends SQLiteOpenHelper {
        final Context context;

        Store(Context context) {
            // Version 1; raising it would call onUpgrade, which changes nothing.
            super(context, "tj_statistics.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT ids are never reused after deletes, which the range delete in sendData
            // relies on.
            db.execSQL("CREATE TABLE tj_session (_id INTEGER PRIMARY KEY AUTOINCREMENT, tj_session TEXT,"
                    + " tj_start INTEGER, tj_end INTEGER, tj_total_time INTEGER, tj_start_sended INTEGER)");
            db.execSQL("CREATE TABLE tj_event (_id INTEGER PRIMARY KEY AUTOINCREMENT, tj_session TEXT,"
                    + " tj_name TEXT, tj_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
