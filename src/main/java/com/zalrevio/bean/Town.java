/*
 * Represents one row of the town table as a BaseArea marked as a town, neither international nor a
 * location. Setting the locality or the sublocality recomputes the inherited areaBelong, and
 * parseTownCity builds a Town from the cursor's current row through those setters. getShareAddress
 * chooses a share link format from a numeric type and fills it with the real area id or the pinyin
 * names.
 */
package com.zalrevio.bean;

import android.database.Cursor;
import android.text.TextUtils;

public class Town extends BaseArea {

	/**
	 * These column names must match the town table, because parseTownCity looks each one up by
	 * name.
	 */
	public static final String TABLE_NAME = "town";

	public static final String MC_ITEM_ID = "id";
	public static final String MC_ITEM_TOWNID = "townId";
	public static final String MC_ITEM_NAME = "name";
	public static final String MC_ITEM_SPELLING = "spelling";
	public static final String MC_ITEM_SPELLINGSHORT = "spellingShort";
	public static final String MC_ITEM_LOCALITY = "locality";
	public static final String MC_ITEM_SUBLOCALITY = "sublocality";
	public static final String MC_ITEM_ADMINAREASPELLING = "adminAreaspelling";
	public static final String MC_ITEM_SUBLOCALITYID = "sublocalityId";

	/**
	 * The fields are public, so assigning locality or sublocality directly skips refreshAreaBelong
	 * and leaves areaBelong stale.
	 */
	public String locality;
	public String sublocality;
	public String spellingShort;
	public String adminAreaPinyin;
	public String sublocalityId;

	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
		refreshAreaBelong();
	}

	public String getSublocality() {
		return sublocality;
	}

	public void setSublocality(String sublocality) {
		this.sublocality = sublocality;
		refreshAreaBelong();
	}

	public String getSpellingShort() {
		return spellingShort;
	}

	public void setSpellingShort(String spellingShort) {
		this.spellingShort = spellingShort;
	}

	public String getAdminAreaPinyin() {
		return adminAreaPinyin;
	}

	public void setAdminAreaPinyin(String adminAreaPinyin) {
		this.adminAreaPinyin = adminAreaPinyin;
	}

	public String getSublocalityId() {
		return sublocalityId;
	}

	public void setSublocalityId(String sublocalityId) {
		this.sublocalityId = sublocalityId;
	}

	/**
	 * With locality A and an empty or null sublocality, areaBelong is A; with sublocality B it is
	 * AB, with no separator. Both setters call this method, so after both have run the value
	 * reflects both fields whatever the order.
	 */
	private void refreshAreaBelong() {
		if (TextUtils.isEmpty(sublocality)) {
			setAreaBelong(locality);
		} else {
			setAreaBelong(locality + sublocality);
		}
	}

	@Override
	public String getShareAddress(int type) {
		String url;
		// Type 2 is the air ranking page, 7 the air attention page and 3 the alarm page, each
		// using only the real area id. Every other type gets the weather page.
		switch (type) {
		case 2:// 空气排行榜
			url = String.format(
					"http://wap.weather.example/air-rank.htm?cityid=%s&f=share",
					getRealAreaId());
			break;
		case 7:// 空气关注榜
			url = String.format(
					"http://wap.weather.example/air-rank-rev.htm?cityid=%s&f=share",
					getRealAreaId());
			break;
		case 3:// 预警
			url = String.format("http://wap.weather.example/alarm-%s.htm",
					getRealAreaId());
			break;
		// The weather link needs three values, the admin-area pinyin, the area pinyin and the real
		// area id; a null one is formatted as the text null.
		default://天气
			url = String.format(
					"http://wap.weather.example/%1s-%2s/%3s.htm?f=share",
					getAdminAreaPinyin(), getAreaPinyin(),
					getRealAreaId());
			break;
		}
		return url;
	}

	public static Town parseTownCity(Cursor cursor) {
		// A null or closed cursor yields null. Otherwise the caller must already have moved the
		// cursor onto a row.
		if (cursor == null || cursor.isClosed()) {
			return null;
		}
		// getColumnIndex returns -1 for a column the query did not select, so the query has to
		// include all nine columns for the reads below to find them.
		int ID = cursor.getColumnIndex(MC_ITEM_ID);
		int TOWNID = cursor.getColumnIndex(MC_ITEM_TOWNID);
		int NAME = cursor.getColumnIndex(MC_ITEM_NAME);
		int LOCALITY = cursor.getColumnIndex(MC_ITEM_LOCALITY);
		int SUBLOCALITY = cursor.getColumnIndex(MC_ITEM_SUBLOCALITY);
		int SPELLING = cursor.getColumnIndex(MC_ITEM_SPELLING);
		int SPELLINGSHORT = cursor.getColumnIndex(MC_ITEM_SPELLINGSHORT);
		int ADMINAREASPELLING = cursor.getColumnIndex(MC_ITEM_ADMINAREASPELLING);
		int SUBLOCALITYID = cursor.getColumnIndex(MC_ITEM_SUBLOCALITYID);

		Town calendarRecord = new Town();
		calendarRecord.setId(cursor.getInt(ID));
		calendarRecord.setAreaId(cursor.getString(TOWNID));
		calendarRecord.setAreaName(cursor.getString(NAME));
		calendarRecord.setAreaPinyin(cursor.getString(SPELLING));
		// Locality is set first, so areaBelong is briefly just the locality until the sublocality
		// setter runs.
		calendarRecord.setLocality(cursor.getString(LOCALITY));
		calendarRecord.setSublocality(cursor.getString(SUBLOCALITY));
		calendarRecord.setSublocalityId(cursor.getString(SUBLOCALITYID));
		calendarRecord.setSpellingShort(cursor.getString(SPELLINGSHORT));
		calendarRecord.setAdminAreaPinyin(cursor.getString(ADMINAREASPELLING));
		// The flags are fixed because every row of this table is a town.
		calendarRecord.setInternational(false);
		calendarRecord.setLocation(false);
		calendarRecord.setTown(true);
		return calendarRecord;
	}
}
