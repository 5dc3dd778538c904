/*
 * Runs on a pool thread to fetch ads for an IflyAdLoader. It builds request parameters from the
 * loader's context, scene, channel and count, posts them, decrypts and parses the reply, and hands
 * the outcome back through the loader's main-thread handler. Each normal run posts exactly one
 * AdResultTask, carrying either the ad list or a failure message.
 */
package com.zalrevio.advertise.ifly;

import android.text.TextUtils;

import com.zalrevio.advertise.config.AdRequestParams;
import com.zalrevio.callback.AesCipher;
import com.zalrevio.http.HttpUtil;
import com.zalrevio.tools.LogUtil;

import java.util.List;
import java.util.Map;

class AdFetchTask implements Runnable {

	final IflyAdLoader loader;

	AdFetchTask(IflyAdLoader loader) {
		super();
		this.loader = loader;
	}

	@Override
	public void run() {
		Map<String, String> adRequestParams = AdRequestParams.buildRequestParams(loader.context, loader.scene,
				loader.channel, loader.count);
		String adServer = "http://weather-api.example/api/getIflyAd.php";
		// Only the two day-specific feed scenes switch endpoint. A null or empty scene, "news" or
		// "openad" keeps the default URL.
		if (!TextUtils.isEmpty(loader.scene) && (loader.scene.equals("news_today") || loader.scene.equals("news_tomorrow"))) {
			adServer = "http://weather-api.example/api/getIflyAdFlow.php"; // 今天和明天信息流 走另外的接口
		}
		String result = HttpUtil.doPost(adServer, adRequestParams);
		boolean success = false;
		if (!TextUtils.isEmpty(result)) {
			byte[] decrypt = new AesCipher().decrypt(result);
			if (decrypt != null) {
				String decryptAdString = new String(decrypt);
				LogUtil.d("makeRequest-adtrace", "decryptAdString=" + decryptAdString);
				if (!TextUtils.isEmpty(decryptAdString)) {
					List<IFLYAdDataRef> ads = loader.parseAds(decryptAdString);
					if (ads != null) {
						success = true;
						loader.handler.post(loader.new AdResultTask(ads, null, true));
					}
				}
			}
		}
		// An empty reply, a null decryption result, empty plaintext or a null parse result all
		// fall through to here, so each of those cases still reaches the listener as a failure.
		if (!success) {
			loader.handler.post(loader.new AdResultTask(null, "fetch ad failed", false));
		}
	}
}
