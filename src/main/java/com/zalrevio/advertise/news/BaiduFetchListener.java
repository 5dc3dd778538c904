/*
 * Receives the result of a Baidu native feed request made for NewsFlowAdFactory. Converted ads go
 * to the owner's listener, while an SDK error or an empty conversion makes the owner try its next
 * advertiser. Statistics are counted only when the owner's position is "news".
 */
package com.zalrevio.advertise.news;

import android.text.TextUtils;

import com.pelvivia.log.Statistics;

import java.util.List;

class BaiduFetchListener implements com.baidu.mobad.feeds.BaiduNative.BaiduNativeNetworkListener {

    final NewsFlowAdFactory owner;

    BaiduFetchListener(NewsFlowAdFactory owner) {
        this.owner = owner;
    }

    @Override
    public void onNativeFail(com.baidu.mobad.feeds.NativeErrorCode arg0) {
        // The emptiness check keeps a null position away from equals. Other positions skip the
        // statistic but still fall back.
        if (!TextUtils.isEmpty(owner.position) && owner.position.equals("news")) {
            Statistics.onEvent(owner.context, "百度信息流请求失败次数");
        }
        owner.fallbackToNextAdvertiser();
    }

    @Override
    public void onNativeLoad(List<com.baidu.mobad.feeds.NativeResponse> ads) {
        // Success is judged on the converted list, not the raw one: if conversion yields null or
        // an empty list, the else branch treats the load as a failure and falls back.
        List newsAds = owner.convertBaiduAds(ads);
        if (newsAds != null && newsAds.size() > 0) { //获取到广告
            if (!TextUtils.isEmpty(owner.position) && owner.position.equals("news")) {
                Statistics.onEvent(owner.context, "百度信息流请求成功次数");
            }
            if (null != owner.listener) {
                owner.listener.onSuccess(newsAds);

            }
        } else {
            if (!TextUtils.isEmpty(owner.position) && owner.position.equals("news")) {
                Statistics.onEvent(owner.context, "百度信息流请求失败次数");
            }
            owner.fallbackToNextAdvertiser();
        }
    }
}
