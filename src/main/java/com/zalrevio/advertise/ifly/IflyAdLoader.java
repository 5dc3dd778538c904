/*
 * Loads a batch of ads for one scene. load queues an AdFetchTask on the shared pool; that task
 * reads the package-private fields, calls parseAds, and posts an AdResultTask to the main-looper
 * handler, so the listener is always called on the main thread.
 */
package com.zalrevio.advertise.ifly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zalrevio.tools.ThreadPoolUtil;

import java.util.List;

public class IflyAdLoader {
	Context context;
	int channel;
	int count;
	String scene;
	private AdLoadListener listener;
	Handler handler;

	public interface AdLoadListener {
		void onAdLoaded(List<IFLYAdDataRef> adDataRefs);
		void onAdLoadFailed(String error);
	}

	public IflyAdLoader(Context context, AdLoadListener listener, String scene, int channel, int count) {
		this.context = context;
		this.listener = listener;
		this.channel = channel;
		this.count = count;
		this.scene = scene;
		handler = new Handler(Looper.getMainLooper());
	}

	public void load() {
		ThreadPoolUtil.execute(new AdFetchTask(this));
	}

	final List<IFLYAdDataRef> parseAds(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		IFLYAdBean ad = null;
		try {
			ad = JSON.parseObject(json.trim(), IFLYAdBean.class);
			// Ads are returned only when basic.error is exactly "0". A missing error field throws,
			// and like any parse error it ends as null, which AdFetchTask reports as a failure.
			if (ad != null && ad.getBasic() != null && ad.getBasic().getError().equals("0")) {
				return ad.getData();
			}
		} catch (Exception ignored) {
		}
		return null;
	}

	class AdResultTask implements Runnable {
		private List<IFLYAdDataRef> ads;
		private String errorMessage;
		private boolean success;

		public AdResultTask(List<IFLYAdDataRef> ads, String errorMessage, boolean success) {
			this.ads = ads;
			this.errorMessage = errorMessage;
			this.success = success;
		}

		@Override
		public void run() {
			// With a null listener the result is dropped without notice.
			if (listener != null) {
				if (success) {
					listener.onAdLoaded(ads);
				} else {
					listener.onAdLoadFailed(errorMessage);
				}
			}
		}
	}
}
