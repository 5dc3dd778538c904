/*
 * Maps a menu list of areas to its own SQLite table, storing each area's id and name with
 * location, default, international, town and auto flags. getInsertContentValues flattens any
 * BaseArea plus a default flag into a row, and parseMenuItemCity reads the current cursor row
 * back. The static builders return create, drop, count, select, update and delete statements as
 * strings. Flags are stored in mixed forms, yes or no text for location and 1 or 0 for the rest,
 * and the parser accepts several spellings.
 */
package com.zalrevio.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * <p>
 * 功能描述：菜单城市对象,地址数据表
 */
public class MenuItemCity extends BaseArea{
	
	public static final String TABLE_NAME = "menu_citys";
	
	public static final String MC_ITEM_ID = "_id";
	public static final String MC_ITEM_AREAID = "areaId";
	public static final String MC_ITEM_AREANAME = "areaName";
	public static final String MC_ITEM_ISLOCATION = "isLocation";
	public static final String MC_ITEM_ISDEFAULT = "isDefault";
	public static final String MC_ITEM_INTERNATIONAL = "international";
    public static final String MC_ITEM_ISAUTO = "isauto";
    public static final String MC_ITEM_ISTOWN = "istown";
	
	
	/**
	 * The only field this class adds to BaseArea; it is written to and read from the isDefault
	 * column.
	 */
	private boolean isDefault; // 是否是默认城市
	
	public boolean isDefault() {
		return isDefault;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	
	public static String getTableCreateSQL() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE IF NOT EXISTS").append(" ").append(TABLE_NAME).append(" ").append("(");
		buffer.append(MC_ITEM_ID).append(" ").append("INTEGER PRIMARY KEY");
		buffer.append(",");
		buffer.append(MC_ITEM_AREAID).append(" ").append("TEXT");
		buffer.append(",");
		buffer.append(MC_ITEM_AREANAME).append(" ").append("TEXT");
		buffer.append(",");
		buffer.append(MC_ITEM_ISLOCATION).append(" ").append("TEXT DEFAULT 'no'");
		buffer.append(",");
		buffer.append(MC_ITEM_ISDEFAULT).append(" ").append("INTEGER DEFAULT 0");
		buffer.append(",");
		// The commas after international and istown sit inside these type strings, so moving or
		// removing any of these three lines breaks the column list.
		buffer.append(MC_ITEM_INTERNATIONAL).append(" ").append("INTEGER DEFAULT 0,");
		buffer.append(MC_ITEM_ISTOWN).append(" ").append("INTEGER DEFAULT 0,");
		buffer.append(MC_ITEM_ISAUTO).append(" ").append("INTEGER DEFAULT 0");
		buffer.append(")");
		return buffer.toString();
	}
	
	public static String getTableDropSQL(){
        StringBuffer buffer = new StringBuffer();
        buffer.append("DROP TABLE IF EXISTS").append(" ").append(TABLE_NAME);
        return buffer.toString();
    }
	
	public static String getTableCountSQL() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT COUNT(*) FROM").append(" ").append(TABLE_NAME);
        return buffer.toString();
    }
	
	public static String getTableSelectSQL(String column,boolean distinct) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("SELECT ");
        if(distinct){
            buffer.append(" DISTINCT ");
        }
        if(TextUtils.isEmpty(column) || column.equals("*")){
            buffer.append("*");
        }else{
            buffer.append(column);
        }
        buffer.append(" FROM ").append(TABLE_NAME);
        return buffer.toString();
    }
	
    /**
     * Has no WHERE clause, so it sets the column on every row. Single quotes are doubled, so it's
     * becomes 'it''s'. The column is inserted as written and must be a real column name. A null
     * value is appended by StringBuffer as the text null inside quotes, not as SQL NULL.
     */
    public static String getUpdateSQL(String column,String value) {
        // 单引号转义，防止值中的引号破坏语句
        String escapedValue = value == null ? null : value.replace("'", "''");
        StringBuffer buffer = new StringBuffer();
        buffer.append("UPDATE").append(" ").append(TABLE_NAME);
        buffer.append(" SET ");
        buffer.append(column).append(" = '").append(escapedValue).append("'");
        return buffer.toString();
    }
	
	/**
	 * Deletes every row whose column equals the quoted value, with the same quote doubling and the
	 * same null-as-text result as getUpdateSQL.
	 */
	public static String getTableDeleteSQL(String column,String value){
        // 单引号转义，防止值中的引号破坏语句
        String escapedValue = value == null ? null : value.replace("'", "''");
        StringBuffer buffer = new StringBuffer();
        buffer.append("DELETE FROM ").append(TABLE_NAME);
        buffer.append(" WHERE ");
        buffer.append(column).append(" = '").append(escapedValue).append("'");
        return buffer.toString();
    }
	
	/**
     * 读数据库游标
     */
    public static MenuItemCity parseMenuItemCity(Cursor cursor){
        // A null or closed cursor gives null; otherwise the current row is read. Location is true
        // only for yes in any case, default only for the text 1, and international only for
        // exactly 1, true or yes, so TRUE or Yes count as false there.
        MenuItemCity city = null;
        if (cursor != null && !cursor.isClosed()) {
            int columnIndex_id = cursor.getColumnIndex(MC_ITEM_ID);
            int columnIndex_areaId = cursor.getColumnIndex(MC_ITEM_AREAID);
            int columnIndex_areaName = cursor.getColumnIndex(MC_ITEM_AREANAME);
            int columnIndex_isLocation = cursor.getColumnIndex(MC_ITEM_ISLOCATION);
            int columnIndex_isDefault = cursor.getColumnIndex(MC_ITEM_ISDEFAULT);
            int columnIndex_international = cursor.getColumnIndex(MC_ITEM_INTERNATIONAL);
            int columnIndex_isauto = cursor.getColumnIndex(MC_ITEM_ISAUTO);
            
            
            city = new MenuItemCity();
            city.setId(cursor.getInt(columnIndex_id));
            city.setAreaId(cursor.getString(columnIndex_areaId));
            city.setAreaName(cursor.getString(columnIndex_areaName));
            city.setIsAuto(cursor.getInt(columnIndex_isauto)==1);
            String islocationStr = cursor.getString(columnIndex_isLocation);
            if(!TextUtils.isEmpty(islocationStr) && islocationStr.equalsIgnoreCase("yes")){
                city.setLocation(true);
            }else{
                city.setLocation(false);
            }
            city.setDefault(cursor.getString(columnIndex_isDefault).equalsIgnoreCase("1"));
            String internationStr = cursor.getString(columnIndex_international);
            if("1".equals(internationStr) || "true".equals(internationStr) || "yes".equals(internationStr)){
                city.setInternational(true);
            }else{
                city.setInternational(false);
            }
            
            // Only the town lookup is wrapped in a try: any exception while reading it is printed,
            // setTown is skipped, and the rest of the row is still returned.
            try {
                int columnIndex_istown = cursor.getColumnIndex(MC_ITEM_ISTOWN);
                String isTownStr = cursor.getString(columnIndex_istown);
                if("1".equals(isTownStr)){
                    city.setTown(true);
                }else{
                    city.setTown(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        return city;
    }
    
    /**
     * 转换成数据库内容对象
     */
    public static ContentValues getInsertContentValues(
                        BaseArea baseArea,boolean isdefault){
        // No _id is put, so SQLite assigns it. Location is written as yes or no and default as the
        // string 1 or 0, the forms parseMenuItemCity checks; international, town and auto go in as
        // integers 1 or 0.
        ContentValues cvalues = new ContentValues();
        cvalues.put(MC_ITEM_AREAID, baseArea.getAreaId());
        cvalues.put(MC_ITEM_AREANAME, baseArea.getAreaName());
        cvalues.put(MC_ITEM_ISLOCATION, baseArea.isLocation() ? "yes" : "no");
        cvalues.put(MC_ITEM_ISDEFAULT, isdefault ? "1" : "0");
        cvalues.put(MC_ITEM_INTERNATIONAL,baseArea.isInternational() ? 1 : 0);
        cvalues.put(MC_ITEM_ISTOWN,baseArea.isTown() ? 1 : 0);
        cvalues.put(MC_ITEM_ISAUTO,baseArea.isAuto() ? 1 : 0);
        return cvalues;
    }
}
