/*
 * Chooses which splash provider to build from the "openad" position config. Missing config gives
 * iFLY, a switch value of "0" gives null, and otherwise the first non-empty advertiser name
 * decides.
 */
package com.zalrevio.advertise.splash;

import android.content.Context;
import android.text.TextUtils;

import com.zalrevio.advertise.config.AdConfigEntity;
import com.zalrevio.advertise.config.AdConfigUtil;

public class SplashAdFactory {
    /**
     * Returns null only when the position is switched off, so callers must handle that. Names are
     * tried in order: first, backup 1, backup 2. For example, an empty first name with backup 1
     * set to "baidu" yields BaiduSplashAd. Any other name, "ifly" or unknown, yields IflySplashAd,
     * as do three empty names.
     */
    public static SplashAdProvider create(Context context) {
        SplashAdProvider ad = null;
        AdConfigEntity.PositionBean advertiser = AdConfigUtil.findPosition(context, "openad");
        // No config for this position falls back to iFLY rather than disabling splash ads.
        if (advertiser == null) {
            ad = new IflySplashAd();
        } else {
            String switcher = advertiser.getIsOpen();
            // Only the exact string "0" disables; a null or empty switch, or any other value,
            // leaves ads on.
            if (!TextUtils.isEmpty(switcher) && switcher.equals("0")) {
                return null;
            } else {
                String font = advertiser.getFirstAdvertiser();
                if (TextUtils.isEmpty(font)) {
                    font = advertiser.getBakAdvertiser1();
                    if (TextUtils.isEmpty(font)) {
                        font = advertiser.getBakAdvertiser2();
                        if (TextUtils.isEmpty(font)) {
                            return new IflySplashAd();
                        } else {
                            if (font.equals("baidu")) {
                                ad = new BaiduSplashAd();
                            } else if (font.equals("ifly")) {
                                ad = new IflySplashAd();
                            } else {
                                ad = new IflySplashAd();
                            }
                        }
                    } else {
                        if (font.equals("baidu")) {
                            ad = new BaiduSplashAd();

                        } else if (font.equals("ifly")) {
                            ad = new IflySplashAd();
                        } else {
                            ad = new IflySplashAd();
                        }
                    }

                } else {
                    if (font.equals("baidu")) {
                        ad = new BaiduSplashAd();

                    } else if (font.equals("ifly")) {
                        ad = new IflySplashAd();
                    } else {
                        ad = new IflySplashAd();
                    }
                }
            }
        }

        return ad;
    }



}
