package com.zalrevio.tools;

import android.net.Uri;

public class RequestParams {

	/** query of the news feed request: app version, page (from 1) and ad category ids */
	public static String buildQuery(String version, int page, String adCatIds) {
		return "version=" + Uri.encode(version) + "&page=" + page + "&adCatIds=" + Uri.encode(adCatIds);
	}
}
