/*
 * Builds the news feed query string and URL-encodes the version and add time; for example ("v", 2,
 * null) gives "version=v&page=2".
 */
package com.zalrevio.tools;

import android.net.Uri;

public class RequestParams {

	/** query of the news feed request: app version, page (from 1) and the add time of the last item held, left out when null */
	public static String buildQuery(String version, int page, String addTime) {
		return "version=" + Uri.encode(version) + "&page=" + page + (addTime == null ? "" : "&addtime=" + Uri.encode(addTime));
	}
}
