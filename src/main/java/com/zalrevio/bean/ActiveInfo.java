/*
 * Maps one activity record between memory, the SQLite table "active", and Android's Cursor and
 * ContentValues. getTableCreateSQL builds the schema from the column-name constants.
 * getContentValues turns an instance into a row for insert, and parseActiveInfo turns the cursor's
 * current row back into an instance. All three paths use the same constants, so renaming a
 * constant changes the schema, the insert and the read together. The row key _id exists only in
 * the table, not as a field, so it is dropped on read and left for SQLite to fill on insert.
 */
package com.zalrevio.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * Serializable with only primitive and String fields, so the whole object can go through Java
 * serialization without extra handling.
 */
public class ActiveInfo implements Serializable {

    /**
     * Table name used by the create statement; the column constants below it are shared by schema
     * creation, insert and cursor read.
     */
    public static final String TABLE_NAME = "active";
    /**
     * Row key column declared INTEGER PRIMARY KEY, so SQLite assigns it whenever an insert leaves
     * it out, as getContentValues does.
     */
    public static final String AI_ITEM_ID = "_id";
    public static final String AI_ITEM_AID = "aid";
    public static final String AI_ITEM_TITLE = "title";
    public static final String AI_ITEM_STARTDATE = "startdate";
    public static final String AI_ITEM_ENDDATE = "enddate";
    public static final String AI_ITEM_PICURL = "picurl";
    public static final String AI_ITEM_LINKURL = "linkurl";
    public static final String AI_ITEM_UPDATETIME = "updatetime";
    public static final String AI_ITEM_PICPATH = "picpath";

    private int aid;
    private String title;
    /**
     * Start, end and update times are held as long and stored in INTEGER columns; the unit is
     * whatever the caller supplies.
     */
    private long startdate;
    private long enddate;
    private String picurl;
    private String linkurl;
    private long updatetime;
    private String picpath;

    public ActiveInfo() {
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String mtitle) {
        this.title = mtitle;
    }

    public long getStartdate() {
        return startdate;
    }

    public void setStartdate(long startdate) {
        this.startdate = startdate;
    }

    public long getEnddate() {
        return enddate;
    }

    public void setEnddate(long enddate) {
        this.enddate = enddate;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getLinkurl() {
        return linkurl;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    // doc: definition for creating active table
    public static String getTableCreateSQL() {
        // Builds CREATE TABLE IF NOT EXISTS active (_id INTEGER PRIMARY KEY,aid INTEGER,title
        // TEXT,...,picpath TEXT). IF NOT EXISTS makes it a no-op on an existing table, so columns
        // added here never reach a table created earlier.
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE IF NOT EXISTS").append(" ").append(TABLE_NAME).append(" ");
        sql.append("(");
        sql.append(AI_ITEM_ID).append(" ").append("INTEGER PRIMARY KEY").append(",");
        sql.append(AI_ITEM_AID).append(" ").append("INTEGER").append(",");
        sql.append(AI_ITEM_TITLE).append(" ").append("TEXT").append(",");
        sql.append(AI_ITEM_STARTDATE).append(" ").append("INTEGER").append(",");
        sql.append(AI_ITEM_ENDDATE).append(" ").append("INTEGER").append(",");
        sql.append(AI_ITEM_PICURL).append(" ").append("TEXT").append(",");
        sql.append(AI_ITEM_LINKURL).append(" ").append("TEXT").append(",");
        sql.append(AI_ITEM_UPDATETIME).append(" ").append("INTEGER").append(",");
        sql.append(AI_ITEM_PICPATH).append(" ").append("TEXT");
        sql.append(")");
        return sql.toString();
    }

    // doc: parse an ActiveInfo from a cursor
    public static ActiveInfo parseActiveInfo(Cursor cursor) {
        ActiveInfo active = null;
        // A null or closed cursor yields null, so callers must null-check. The cursor must already
        // sit on a row, because nothing here moves it.
        if (cursor != null && !cursor.isClosed()) {
            // Indexes are looked up by name on every call, so the read does not depend on the
            // column order of the query; a column missing from the query gives index -1.
            int aid = cursor.getColumnIndex(AI_ITEM_AID);
            int title = cursor.getColumnIndex(AI_ITEM_TITLE);
            int startdate = cursor.getColumnIndex(AI_ITEM_STARTDATE);
            int enddate = cursor.getColumnIndex(AI_ITEM_ENDDATE);
            int picurl = cursor.getColumnIndex(AI_ITEM_PICURL);
            int linkurl = cursor.getColumnIndex(AI_ITEM_LINKURL);
            int updatetime = cursor.getColumnIndex(AI_ITEM_UPDATETIME);
            int picpath = cursor.getColumnIndex(AI_ITEM_PICPATH);

            active = new ActiveInfo();
            active.setAid(cursor.getInt(aid));
            active.setTitle(cursor.getString(title));
            active.setStartdate(cursor.getLong(startdate));
            active.setEnddate(cursor.getLong(enddate));
            active.setPicurl(cursor.getString(picurl));
            active.setLinkurl(cursor.getString(linkurl));
            active.setUpdatetime(cursor.getLong(updatetime));
            active.setPicpath(cursor.getString(picpath));
        }
        return active;
    }

    // doc: get content values, use for insert operation
    public ContentValues getContentValues() {
        // _id is not put, so each insert makes a new row with a fresh key. Null strings go in as
        // SQL NULL.
        ContentValues cv = new ContentValues();
        cv.put(AI_ITEM_AID, aid);
        cv.put(AI_ITEM_TITLE, title);
        cv.put(AI_ITEM_STARTDATE, startdate);
        cv.put(AI_ITEM_ENDDATE, enddate);
        cv.put(AI_ITEM_PICURL, picurl);
        cv.put(AI_ITEM_LINKURL, linkurl);
        cv.put(AI_ITEM_UPDATETIME, updatetime);
        cv.put(AI_ITEM_PICPATH, picpath);
        return cv;
    }
}
