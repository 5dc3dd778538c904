/*
 * Carries a click's tracking URLs and touch coordinates onto a pool thread, where run passes them
 * to IflyAdTracker.reportClickUrls to fill the coordinate placeholders and send each URL.
 */
package com.zalrevio.advertise.ifly;

import android.content.Context;

import java.util.List;

final class ClickReportTask implements Runnable {
	final Context context;
	final List urls;
	final float downX;
	final float downY;
	final float upX;
	final float upY;

	ClickReportTask(Context context, List urls, float downX, float downY, float upX, float upY) {
		this.context = context;
		this.urls = urls;
		this.downX = downX;
		this.downY = downY;
		this.upX = upX;
		this.upY = upY;
	}

	@Override
	public void run() {
		IflyAdTracker.reportClickUrls(context, urls, downX, downY, upX, upY);
	}
}
