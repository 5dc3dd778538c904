/*
 * Sends an ad's impression URLs on a pool thread. When at least one report succeeded and the
 * source is "ifly", it then logs a statistics event chosen by scene and, for the "news" scene, by
 * slot position.
 */
package com.zalrevio.advertise.ifly;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.log.Statistics;

import java.util.List;

final class ExposureTask implements Runnable {
	final Context context;
	final List urls;
	final String scene;
	final String source;
	final int position;

	ExposureTask(Context context, List urls, String scene, String source, int position) {
		this.context = context;
		this.urls = urls;
		this.scene = scene;
		this.source = source;
		this.position = position;
	}

	@Override
	public void run() {
		// reportUrls is true if any single URL was reported, so one success is enough to count the
		// exposure.
		boolean success = IflyAdTracker.reportUrls(context, urls);
		if (!TextUtils.isEmpty(scene)) {
			if (scene.equals("news")) {
				if (success && source != null && source.equals("ifly")) {
					// Positions other than 1 and 2 in the "news" scene record no event.
					if (position == 1) {
						Statistics.onEvent(context, "讯飞信息流1曝光");
					} else if (position == 2) {
						Statistics.onEvent(context, "讯飞信息流2曝光");
					}
				}
			} else if (scene.equals("openad")) {
				if (success && source != null && source.equals("ifly")) {
					Statistics.onEvent(context, "讯飞开屏曝光");
				}
			} else if (scene.equals("news_today")) {
				if (success && source != null && source.equals("ifly")) {
					Statistics.onEvent(context, "今天信息流曝光");
				}
			} else if (scene.equals("news_tomorrow")) {
				if (success && source != null && source.equals("ifly")) {
					Statistics.onEvent(context, "明天信息流曝光");
				}
			}
		}
	}
}
