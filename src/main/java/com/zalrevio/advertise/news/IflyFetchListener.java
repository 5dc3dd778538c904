/*
 * Receives the outcome of an IflyAdLoader request made by a NewsFlowAdFactory. A load failure
 * counts as a failure, and so does a list that converts to null or empty. Each failure logs a
 * failure event when the position is "news" and asks the factory to try its next configured
 * source. A non-empty converted list logs a success event for "news" and goes to the factory
 * listener, if one is set.
 */
package com.zalrevio.advertise.news;

import android.text.TextUtils;

import com.pelvivia.log.Statistics;
import com.zalrevio.advertise.ifly.IFLYAdDataRef;
import com.zalrevio.advertise.ifly.IflyAdLoader;

import java.util.List;

class IflyFetchListener implements IflyAdLoader.AdLoadListener {

    final NewsFlowAdFactory owner;

    IflyFetchListener(NewsFlowAdFactory naf) {
        this.owner = naf;
    }

    @Override
    public void onAdLoadFailed(String s) {
// 讯飞信息流收到请求失败
        if (!TextUtils.isEmpty(owner.position)) {
            if (owner.position.equals("news")) {
                Statistics.onEvent(owner.context, "讯飞信息流发送请求失败次数");
            }
        }
        // The fallback may end in listener.onFail when no further source is configured.
        owner.fallbackToNextAdvertiser();
    }

    @Override
    public void onAdLoaded(List<IFLYAdDataRef> adDataRefs) {
        List<AdData> result = owner.convertIflyAds(adDataRefs);
        // convertIflyAds returns null for a null or empty input, so both cases take the failure
        // branch.
        if (null != result && result.size() > 0) {
            if (!TextUtils.isEmpty(owner.position)) {
                if (owner.position.equals("news")) {
                    Statistics.onEvent(owner.context, "讯飞信息流发送请求成功次数");
                }
            }
            // With no listener set, the converted ads are simply dropped.
            if (null != owner.listener) {
                owner.listener.onSuccess(result);
            }
        } else {
            // 讯飞信息流收到请求失败
            if (!TextUtils.isEmpty(owner.position)) {
                if (owner.position.equals("news")) {
                    Statistics.onEvent(owner.context, "讯飞信息流发送请求失败次数");
                }
            }
            owner.fallbackToNextAdvertiser();
        }
    }
}
