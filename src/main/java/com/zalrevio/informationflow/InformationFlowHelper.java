/*
 * Static list helpers for the news feed: merging ads into a copy of the detail list at fixed
 * slots, stamping a page number on every item, and flagging items whose ids are in a selected set.
 * The last two change the given items in place and return the same list. The merge leaves the
 * input list unchanged but shares its items.
 */
package com.zalrevio.informationflow;

import com.zalrevio.advertise.news.AdData;
import com.zalrevio.bean.InformationFlowDetail;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class InformationFlowHelper {
	
	/** 广告的插入规则: 第一条插在第8个位置,
	 *	之后按固定步长插入
	 */
	public static final int FIRST_AD_POSITION = 8;
	/**
	 * mergeAdsIntoList uses both constants, placing ads at indices 8, 19, 26, 33 and so on: ten
	 * items between the first two ads and six between later ones.
	 */
	public static final int AD_INTERVAL = 6;
	
	/** Insert ads into a copy of the detail list, cycling through the ads.
	 */
	public static List<InformationFlowDetail> mergeAdsIntoList(List<AdData> ads, List<InformationFlowDetail> details){
		// Returns null, not an empty list, when either list is null or empty, so callers must
		// check for null.
		if (ads == null || ads.size() <= 0 || details == null || details.size() <= 0) return null;
		// Shallow copy
		List<InformationFlowDetail> newDetails = new ArrayList<InformationFlowDetail>();
		newDetails.addAll(details);
		
		int adCount = ads.size();
		
		// Start position for ad
		int offset = 0;
		int ai = 0;
		// The bound is read again each pass because each insert grows the list, and an index equal
		// to the size appends at the end. Trace with 20 details: an ad at 8 (size 21), an ad at 19
		// (size 22), then i reaches 26, past the end, so nothing is inserted and the loop stops at
		// 27.
		for(int i = 0; i < newDetails.size(); ) {			
			// Wraps back to the first ad, so ads repeat when there are more slots than ads.
			if (ai > adCount-1) ai = 0;
			// insert the ad
			InformationFlowDetail adDetail = new InformationFlowDetail();
			AdData ad = ads.get(ai);
			// A null ad stops further insertion; ads already placed stay.
			if (ad == null) break;
			adDetail.setType(ad.getSource());
			adDetail.setPositionType(ad.getScene());
			adDetail.setDownloadApp(ad.isDownloadConfirm());
			adDetail.setNativeResponse(ad.getBaiduAd());
			adDetail.setNativeADDataRef(ad.getIflyAd());
			adDetail.setNewsTitle(ad.getTitle());
			adDetail.setAuthorName("广告");
			adDetail.setPic1(ad.getImageUrl());
			
			if (offset == 0) {
				// 首广告位置
				offset = FIRST_AD_POSITION;
				i = i + offset;
				if (i <= newDetails.size()) newDetails.add(i, adDetail);
				// move to next ad element
				offset = offset + AD_INTERVAL - 2;
				// After the first ad, i moves 4 further and the i++ below adds one, so the next
				// slot is 8 + 4 + 1 + 6 = 19.
				i = i + AD_INTERVAL - 2;
			} else {
				// 广告位置
				offset = AD_INTERVAL;
				i = i + offset;
				if (i <= newDetails.size()) newDetails.add(i, adDetail);
			}
			i++;
			// ai advances even when the slot was past the end and nothing was inserted.
			ai++;
		}
		return newDetails;
		
	}

	/**
	 * Overwrites each item's page in place; returns null for a null or empty list.
	 */
	public static ArrayList<InformationFlowDetail> setPageForAll(int currentPage, ArrayList<InformationFlowDetail> details){
		if (details == null || details.size() <= 0) return null;
		for (int i = 0; i < details.size(); i++) {
			details.get(i).setPage(currentPage);
		}
		return details;
	}
	
	/** Mark the details whose id is in the given set as selected.
	 */
	public static List<InformationFlowDetail> markSelected(HashSet<Integer> isSelectedList, List<InformationFlowDetail> contentList) {
		if (isSelectedList == null) return contentList;
		if (contentList == null) return contentList;
		for (int j = 0; j < contentList.size(); j++) {
			Iterator<Integer> iterator = isSelectedList.iterator();
			while (iterator.hasNext()) {
				int next = iterator.next();
				if (next == contentList.get(j).getId()) {
					// Only sets the flag to true; items not in the set keep whatever flag they
					// had.
					contentList.get(j).setSelected(true);
				}
			}
		}
		return contentList;
	}
}
