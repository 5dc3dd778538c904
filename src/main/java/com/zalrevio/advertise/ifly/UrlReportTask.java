/*
 * Runs IflyAdTracker.reportUrls on a pool thread on behalf of IflyAdTracker.reportUrlsAsync,
 * discarding its success flag.
 */
package com.zalrevio.advertise.ifly;

import android.content.Context;

import java.util.List;

final class UrlReportTask implements Runnable {
	final Context context;
	final List urls;

	UrlReportTask(Context context, List urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public void run() {
		IflyAdTracker.reportUrls(context, urls);
	}
}
