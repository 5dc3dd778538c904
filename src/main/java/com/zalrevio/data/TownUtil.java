/*
 * Manages a separate town database file that is downloaded as a zip, unpacked into the app's
 * database directory and opened into one static SQLiteDatabase shared by all methods. getDatabase
 * opens that file lazily, and only if the file exists and holds a town table. initDatabase
 * replaces the file from the download and applies a few row updates. The lookup and search methods
 * query the town table through getDatabase and return null, an empty list or zero while it is
 * unavailable. isDatabaseReady combines the presence of the file with a minimum row count.
 * closeDatabase drops the shared handle so that a later getDatabase call opens the file again.
 */
package com.zalrevio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.Town;
import com.zalrevio.tools.FileDownloader;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.FileUtils;
import com.zalrevio.tools.ZipUtils;
import com.zalrevio.tools.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TownUtil {

    private static final String TAG = "DBTownUtil";
    private static final String TOWN_ZIP_URL = "http://app.example/daohang/DB/town1.zip";
    private static final String TOWN_DB_NAME = "town.db";
    private static final String TOWN_ZIP_NAME = "town.zip";
    /**
     * The shared open handle. Null means it has not been opened yet, or deleteDatabase or
     * closeDatabase has cleared it.
     */
    private static SQLiteDatabase database;
    /**
     * Read through getInitializing without taking the lock, so other threads can see that an
     * initDatabase call is in progress.
     */
    private static boolean initializing = false;


    public static SQLiteDatabase getDatabase(Context context) {
        // Opens the file only when no handle is cached and town.db already exists; this method
        // never downloads it. If the opened file has no town table, this call returns null.
        if (database == null) {
            File db = context.getDatabasePath(TOWN_DB_NAME);

            if (db.exists()) {
                database = SQLiteDatabase.openOrCreateDatabase(db, null);
                if (database != null && !isTableExists("town")) {
                    return null;
                }
            }
        }

        return database;
    }


    /**
     * Looks up sqlite_master for a table with the trimmed name, using only the shared handle. It
     * returns false before that handle is opened, and also on any query error.
     */
    public static boolean isTableExists(String tableName) {
        boolean isExist = false;
        Cursor c = null;

        if (tableName == null || database == null) {
            return isExist;
        }

        try {
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
            c = database.rawQuery(sql, new String[]{tableName.trim()});

            if (c.moveToNext()) {
                int count = c.getInt(0);
                if (count > 0) {
                    isExist = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return isExist;
    }


    public static boolean getInitializing() {
        return initializing;
    }


    /**
     * Synchronized so that only one thread downloads and unpacks at a time. The steps are:
     * download the zip, delete the old file and handle, unzip into the database directory, open
     * the new file, then run the updates. The flag is reset on every path through this branch, so
     * a failed call lets a later call retry.
     */
    public static synchronized boolean initDatabase(Context context) {
        if (!initializing) {
            initializing = true;
            try {
                File saveFile = context.getDatabasePath(TOWN_DB_NAME);
                String saveZip = context.getDatabasePath(TOWN_ZIP_NAME).getAbsolutePath();

                // If the download fails, the existing database file is left untouched and the
                // method returns false.
                if (FileDownloader.downloadFile(context, TOWN_ZIP_URL, saveZip)) {
                    // The old file and handle are removed before unzipping so that the extracted
                    // town.db takes the old file's place and database is null for the open check
                    // below.
                    deleteDatabase(context);
                    try {
                        ZipUtils.unzip(saveZip, saveFile.getParentFile().getAbsolutePath() + "/");

                        // Returns true only when a handle is opened from the extracted file. If
                        // the unzip produced no town.db, control falls through to false.
                        if (database == null && saveFile.exists()) {
                            database = SQLiteDatabase.openOrCreateDatabase(saveFile, null);

                            if (database != null) {
                                //纠正源数据错误
                                String sql = "update town set sublocality='庐山市',sublocalityId='60863' where townId='t_13314'";
                                // These updates rewrite sublocality, sublocalityId and locality
                                // values in the freshly extracted rows. Each runs as its own
                                // statement outside a transaction, and they run again after every
                                // download.
                                database.execSQL(sql);

                                sql = "update town set sublocality='庐山市' where sublocality='星子县'";
                                database.execSQL(sql);

                                sql = "update town set sublocality='濂溪区' where sublocality='庐山区'";
                                database.execSQL(sql);

                                sql = "update town set locality='铜陵' where sublocality='枞阳县'";
                                database.execSQL(sql);

                            }

                            initializing = false;
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            initializing = false;
            return false;
        } else {
            // Reached only while the flag is already set, and it reports success to the caller.
            return true;
        }

    }


    /**
     * Adds towns from a bundled JSON array to the town table of the shared handle, so getDatabase
     * or initDatabase must have opened that handle first. Each record's id is stored with a t1_
     * prefix; for example, id 1024 becomes townId 't1_1024'.
     */
    public static void importTownsFromJson(Context context) {
        String townZipJson = FileUtils.readText("newXiangzhen.json" ,context);
        if (TextUtils.isEmpty(townZipJson)) {
            return;
        }

        database.beginTransaction();
        try {
            JSONArray townJsons = new JSONArray(townZipJson.trim());
            int townCount = townJsons.length();
            for (int i = 0 ; i < townCount ;i++) {
                JSONObject townJson = townJsons.getJSONObject(i);

                String id = SystemUtils.optString(townJson ,"id");
                String name = SystemUtils.optString(townJson ,"accuName");
                String spelling = SystemUtils.optString(townJson, "pinyin");
                String spellingShort = SystemUtils.optString(townJson, "py");
                String sublocality = SystemUtils.optString(townJson, "sublocality");
                String sublocalityId = SystemUtils.optString(townJson, "sublocality_id");
                String adminAreaspelling = SystemUtils.optString(townJson, "adminAreaPinyin");
                String locality = SystemUtils.optString(townJson, "locality_2345");


                ContentValues contentValues = new ContentValues();
                contentValues.put("townId", "t1_" + id);
                contentValues.put("locality", locality);
                contentValues.put("sublocality", sublocality);
                contentValues.put("name", name);
                contentValues.put("spelling", spelling);
                contentValues.put("spellingShort", spellingShort);
                contentValues.put("sublocalityId", sublocalityId);
                contentValues.put("adminAreaspelling", adminAreaspelling);

                database.insert("town", null, contentValues);
            }

            //本地乡镇数据插入完成,记录标记
            PreferenceHelper.getInstance(context).putBoolean("add_city_flag", true);

            // Reached only if every record was inserted without an exception. Any exception skips
            // both the preference flag and this call, so endTransaction rolls back all the
            // inserted towns.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }


    /**
     * Counts the rows in town. If the query throws, the database file is deleted and the handle
     * cleared, so isDatabaseReady then reports false until a new file is downloaded.
     */
    public static int getTownCount(Context context) {
        int count = 0;
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase(context);
        if (db == null) {
            return count;
        }

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM town", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            deleteDatabase(context);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Removes town.db if it is present and clears the shared handle, so getDatabase returns null
     * until a new file exists.
     */
    private static void deleteDatabase(Context context) {
        File db = context.getDatabasePath(TOWN_DB_NAME);
        if (db.exists()) {
            db.delete();
        }
        database = null;
    }


    /**
     * All three checks must hold: an open handle with a town table, the file still on disk, and at
     * least 30979 rows. For example, a file with 30978 rows reports not ready.
     */
    public static boolean isDatabaseReady(Context context) {
        return getDatabase(context) != null
                && context.getDatabasePath(TOWN_DB_NAME).exists()
                && getTownCount(context) >= 30979;
    }

    /**
     * Builds the DDL for the town table: an INTEGER PRIMARY KEY id plus TEXT columns. The column
     * names match those written by importTownsFromJson and read by the queries here.
     */
    public static String getCreateTableSql() {
        StringBuffer buf = new StringBuffer();
        buf.append("CREATE TABLE IF NOT EXISTS").append(" ").append("town").append("(")
                .append("id").append(" INTEGER PRIMARY KEY,")
                .append("townId").append(" TEXT,")
                .append("locality").append(" TEXT,")
                .append("sublocality").append(" TEXT,")
                .append("adminAreaspelling").append(" TEXT,")
                .append("name").append(" TEXT,")
                .append("spelling").append(" TEXT,")
                .append("spellingShort").append(" TEXT,")
                .append("sublocalityId").append(" TEXT")
                .append(")");

        return buf.toString();
    }

    /**
     * Deletes all rows through the handle passed in, not through the shared one. The context
     * argument is not used.
     */
    public static void clearTowns(SQLiteDatabase db, Context context) {
        db.delete("town", null, null);
    }


    /**
     * Returns the sublocalityId of the first row with the given townId. It returns null for a null
     * context, an empty id, no match, or a failed query, including a null handle from getDatabase.
     */
    public static String getSublocalityIdByTownId(Context context, String townid) {
        if (context == null || TextUtils.isEmpty(townid)) {
            return null;
        }

        Cursor cursor = null;
        SQLiteDatabase db = getDatabase(context);
        try {
            cursor = db.query("town", new String[]{"sublocalityId"},
                    "townId = ?", new String[] {townid}, null, null, null);
            String sublocalityId = null;
            if (cursor.moveToNext()) {
                sublocalityId = cursor.getString(cursor.getColumnIndex("sublocalityId"));
            }

            return sublocalityId;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }


    public static Town getTownById(Context context ,String townId) {
        Town city = null;
        SQLiteDatabase db = getDatabase(context);
        if (db == null) {
            return city;
        }

        Cursor cursor = null;
        String sql = "SELECT * FROM town WHERE townId = ?";
        try {
            // Calls getDatabase again. The handle was just cached by the check above, so this
            // returns the same db.
            cursor = getDatabase(context).rawQuery(sql, new String[]{townId});
            if (cursor.moveToNext()) {
                city = Town.parseTownCity(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return city;
    }

    public static ArrayList<BaseArea> getTownsBySublocalityId(Context context ,String sublocalityId) {
        Cursor cursor = null;
        ArrayList<BaseArea> towns = new ArrayList();
        SQLiteDatabase db = getDatabase(context);
        if (db == null) {
            return towns;
        }

        // Orders shorter names first, then by spelling within names of the same length, so a
        // two-character name always comes before a three-character one.
        String sql = "SELECT * FROM town WHERE sublocalityId = ?"
                + " ORDER BY length(name), spelling";//按名称长度，拼音升序

        try {
            cursor = db.rawQuery(sql, new String[]{sublocalityId});
            while (cursor.moveToNext()) {
                Town t = Town.parseTownCity(cursor);
                if (t != null) {
                    towns.add(t);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return towns;
    }


    /**
     *
     * @param searchCount 每页返回数量
     */
    public static List<BaseArea> searchTowns(Context context ,String townKey, int searchCount) {
        Cursor cursor = null;
        List<BaseArea> searchResultTowns = new ArrayList();

        // A key that is only a wildcard is rejected, as in the city search, because with the
        // appended % it would match every town.
        if (TextUtils.isEmpty(townKey) || townKey.trim().equals("%") || townKey.trim().equals("_")) {
            return searchResultTowns;
        }

        String tableName = "town";
        String fieldName = "name";
        String spellFieldName = "spelling";

        SQLiteDatabase db = getDatabase(context);
        if (db == null) {
            return searchResultTowns;
        }

        int count = searchCount <= 0 ? 50 : searchCount;

        StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM ").append(tableName);
        sql.append(" WHERE ");
        sql.append(fieldName).append(" LIKE ?");
        sql.append(" OR ");
        sql.append(spellFieldName).append(" LIKE ?");
        // Results are sorted by spelling before the LIMIT applies, so the first count matches in
        // spelling order are the ones returned.
        sql.append(" ORDER BY ").append(spellFieldName);
        sql.append(" LIMIT ").append(count).append(" OFFSET 0");

        String command = sql.toString();
        // Prefix match, bound to both placeholders. The key 'an' becomes 'an%' and matches rows
        // whose name or spelling starts with 'an'.
        String likeArg = townKey + "%";
        List<String> searchIds = new ArrayList();
        try {
            cursor = db.rawQuery(command, new String[]{likeArg, likeArg});
            while (cursor.moveToNext()) {
                Town t = Town.parseTownCity(cursor);
                // Skips null rows and any town whose area id has already been added, so a town
                // appears once even if it occurs more than once in the limited result.
                if (t != null && searchIds.contains(t.getAreaId()) || t == null) {
                    continue;
                }
                searchIds.add(t.getAreaId());
                searchResultTowns.add(t);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return searchResultTowns;
    }

    /**
     * Closes and clears the shared handle. A later getDatabase call opens town.db again if the
     * file still exists.
     */
    public static void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }


}
