/*
 * Handles the result of the iFLY ad request started by IflySplashAd.start. The first returned ad
 * is handed to showAd; a cancelled, empty or failed load instead logs the matching statistic and
 * reports onFailed if a callback is set.
 */
package com.zalrevio.advertise.splash;

import com.pelvivia.log.Statistics;
import com.zalrevio.advertise.ifly.IFLYAdDataRef;
import com.zalrevio.advertise.ifly.IflyAdLoader;
import com.zalrevio.tools.LogUtil;

import java.util.List;

class IflyAdListener implements IflyAdLoader.AdLoadListener {

    final IflySplashAd owner;

    IflyAdListener(IflySplashAd owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoaded(List<IFLYAdDataRef> ads) {
        LogUtil.v("IFLYSplashAd-wiikii", "IFLYSplashAd onAdLoaded canceled = " + owner.canceled);
        // A result arriving after cancel is logged as a timeout and discarded, even when it holds
        // ads.
        if (owner.canceled) {
            Statistics.onEvent(owner.context, "讯飞开屏发送请求超时次数");
            if (owner.callback != null) {
                owner.callback.onFailed();
            }
        } else {
            if (ads != null && ads.size() > 0) {
                Statistics.onEvent(owner.context, "讯飞开屏发送请求成功次数");
                // Only the first ad is displayed; any others in the list are ignored.
                owner.showAd(ads.get(0));
            } else {
                Statistics.onEvent(owner.context, "讯飞开屏发送请求失败次数");
                if (owner.callback != null) {
                    owner.callback.onFailed();
                }
            }
        }
    }

    @Override
    public void onAdLoadFailed(String msg) {
        LogUtil.v("IFLYSplashAd-wiikii", "IFLYSplashAd onAdFailed " + msg);
        Statistics.onEvent(owner.context, "讯飞开屏发送请求失败次数");
        if (owner.callback != null) {
            owner.callback.onFailed();
        }
    }
}
