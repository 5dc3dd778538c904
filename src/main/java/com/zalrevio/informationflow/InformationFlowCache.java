/*
 * Keeps the news feed state: in-memory detail and ad lists with a needRefresh flag, plus values
 * kept in preferences (details and selected ids as JSON text, the page number, the first-load time
 * and the server-open flag). loadFromServer builds a query, runs a FetchContentTask on the thread
 * pool and lets a ResultHandler pass the response text to the RingCallback on the caller's Looper
 * thread. Each stored getter falls back to a default when the context is null or nothing is
 * stored. resetCache must prune the selected ids before clearing the details, because pruning
 * reads the cached details.
 */
package com.zalrevio.informationflow;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.zalrevio.advertise.news.AdData;
import com.zalrevio.bean.InformationFlowDetail;
import com.zalrevio.callback2.RingCallback;
import com.zalrevio.tools.AppVersionUtils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.RequestParams;
import com.zalrevio.tools.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class InformationFlowCache {

	public static InformationFlowCache instance = null;
	
	private List<InformationFlowDetail> details;
	private List<AdData> ads;
	
	public static final String KEY_CACHE_DATA = "informationflow_detal_cache_data";
	public static final String KEY_SELECTED_IDS = "informationflow_detal_isSelected_cache_data";
	public static final String KEY_PAGE = "informationflow_detal_page";
	public static final String KEY_FIRST_LOAD_TIME = "informationflow_detal_cache_firstloadatatime";
	public static final String KEY_SERVER_SHUTDOWN = "informationflow_detal_servershutdown";
	private boolean needRefresh = true;
	
	/**
	 * Creates the instance lazily on the first call; with the constructor private, this is the way
	 * to obtain one.
	 */
	public static InformationFlowCache getInstance() {
		if (instance == null) {
			instance = new InformationFlowCache();
		}
		return instance;
	}
	
	private InformationFlowCache () {}
	
	/**
	 * Returns without any callback when callBack is null or page is below 1, and reports an empty
	 * query through prepare instead of sending a request. The ResultHandler is built with
	 * Handler's no-argument constructor, so this must run on a thread with a Looper, and the
	 * response arrives on that thread.
	 */
	public void loadFromServer(RingCallback callBack, Context context, int page, String adCatIds){
		if (callBack == null) return;
		if (page <= 0) return;
		try {
			String version = AppVersionUtils.getVersionName(context);
			String query = RequestParams.buildQuery(version, page, adCatIds);
			if (TextUtils.isEmpty(query)) {
				callBack.prepare("参数为空");
				return;
			}
			ResultHandler handler = new ResultHandler(this, callBack);
			FetchContentTask task = new FetchContentTask(this, query, handler);
			ThreadPoolUtil.execute(task);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * When no list is set, a fresh empty list is returned, so items added to it are not kept; once
	 * a list is set, that list itself is returned, and clearMemory empties it in place.
	 */
	public List<InformationFlowDetail> getDetails() {
		if (details == null) return new ArrayList<InformationFlowDetail>();
		return details;
	}
	public void setDetails(List<InformationFlowDetail> details) {
		this.details = details;
	}
	public List<AdData> getAds() {
		if (ads == null) return new ArrayList<AdData>();
		return ads;
	}
	public void setAds(List<AdData> ads) {
		this.ads = ads;
	}

	
	public List<InformationFlowDetail> loadCachedDetails(Context context) {
		List<InformationFlowDetail> content = new ArrayList<InformationFlowDetail>();
		if (context == null) return content;
		String contentStr = PreferenceHelper.getInstance(context).getString(KEY_CACHE_DATA);
		// saveDetails writes a null list as the JSON literal null, so that text is treated like an
		// empty cache.
		if (TextUtils.isEmpty(contentStr) || contentStr.equals("null"))	return content;
		try {
			// On a parse failure, content keeps the empty list made above.
			content = JSON.parseArray(contentStr, InformationFlowDetail.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	public void saveDetails(Context context, List<InformationFlowDetail> details) {
		if (context == null) return;
		try {
			String str = JSON.toJSONString(details);
			PreferenceHelper.getInstance(context).putString2(KEY_CACHE_DATA, str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public HashSet<Integer> loadSelectedIds(Context context) {
		HashSet<Integer> ids = new HashSet<Integer>();
		if (context == null) return ids;
		List<Integer> idList = new ArrayList<Integer>();
		String idStr = PreferenceHelper.getInstance(context).getString(KEY_SELECTED_IDS);
		if (TextUtils.isEmpty(idStr) || idStr.equals("null"))	return ids;
		try {
			idList = JSON.parseArray(idStr, Integer.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If parsing failed, idList is still the empty list, so this adds nothing instead of
		// failing.
		ids.addAll(idList);
		return ids;
	}
	
	public void saveSelectedIds(Context context, HashSet<Integer> ids) {
		if (context == null) return;
		try {
			String str = JSON.toJSONString(ids);
			PreferenceHelper.getInstance(context).putString2(KEY_SELECTED_IDS, str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Defaults to true, so the feed's server counts as open until it answers that it is shut down.
	 */
	public boolean isServerOpen(Context context) {
		if (context == null) return true;
		return PreferenceHelper.getInstance(context).getBoolean(KEY_SERVER_SHUTDOWN, true);
	}
	/**
	 * Stores the open flag under KEY_SERVER_SHUTDOWN, the same key isServerOpen reads back with a
	 * default of true.
	 */
	public void setServerOpen(Context context, boolean serverOpen) {
		if (context == null) return;
		PreferenceHelper.getInstance(context).putBoolean(KEY_SERVER_SHUTDOWN, serverOpen);
	}
	
	
	/**
	 * Defaults to page 1, the lowest page loadFromServer accepts.
	 */
	public int getPage(Context context) {
		if (context == null) return 1;
		return PreferenceHelper.getInstance(context).getInt(KEY_PAGE, 1);
	}
	
	public void setPage(Context context, int page) {
		if (context == null) return;
		PreferenceHelper.getInstance(context).putInt(KEY_PAGE, page);
	}
	
	public long getFirstLoadTime(Context context) {
		long time = 0;
		if (context == null) return time;
		time = PreferenceHelper.getInstance(context).getLong(KEY_FIRST_LOAD_TIME, 0);
		return time;		
	}				
	
	public void setFirstLoadTime(Context context, long time) {
		if (context == null) return ;
		PreferenceHelper.getInstance(context).putLong(KEY_FIRST_LOAD_TIME, time);
	}
	
	/**
	 * With no stored first-load time the value is 0, so the gap is the whole epoch time and the
	 * cache counts as expired. Math.abs also treats a stored time in the future as elapsed. A null
	 * context gives false.
	 */
	public boolean isCacheExpired(Context context) {
		boolean expired = false;
		if (context == null) return expired;
		
		long fisrtTime = getFirstLoadTime(context);
		long currentTime = System.currentTimeMillis();
		long dis = Math.abs(currentTime - fisrtTime);
		// one hour
		if (dis >= 3600000L) {
			// Example: a first load 3,599,000 ms ago stays fresh, while one 3,600,000 ms ago is
			// expired.
			expired = true;
		}
		return expired;
	}
	
	public boolean getNeedRefresh() {
		return needRefresh;
	}
	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}
	
	/**
	 * pruneSelectedIds reads the cached details, so it has to run before saveDetails(context,
	 * null) erases them.
	 */
	public void resetCache(Context context){		
		if (context == null) return;
		// Delete the selected ids from the cache;
		pruneSelectedIds(context);
		// Clear the stored details
		saveDetails(context, null);
		// Reset the page
		setPage(context, 1);
	}
	
	/**
	 * Empties the lists in place rather than dropping them, so callers holding the lists from
	 * getDetails or getAds see them empty too.
	 */
	public void clearMemory() {
		if (details != null) 
			details.clear();
		if (ads != null) 
			ads.clear();
		needRefresh = true;
	}
	
	/**
	 * Prune the selected ids from cached content
	 */
	public void pruneSelectedIds(Context context) {
		if (context == null) return;
		// Removes from the saved selected-id set every id that also appears among the cached
		// details. Example: selected {3, 5, 9} with cached ids 5 and 9 leaves {3} saved.
		List<InformationFlowDetail> contentList = loadCachedDetails(context);
		HashSet<Integer> ids = loadSelectedIds(context);
		if (contentList == null || ids == null) return;
		for (int j = 0; j < contentList.size(); j++) {
			Iterator<Integer> iterator = ids.iterator();
			while (iterator.hasNext()) {
			   int next = iterator.next();
			   if (next == contentList.get(j).getId()) {
				   iterator.remove();
			   }	         
			}
		}
		// The set is written back even when nothing was removed.
		saveSelectedIds(context, ids);
	}
}
