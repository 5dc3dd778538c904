package com.zalrevio.advertise.news;

import android.text.TextUtils;

import com.pelvivia.log.Statistics;

import java.util.List;

/**
 * Receives the feed fetch results; both paths end in either a success callback or
 * fallbackToNextAdvertiser(), never both.
 */
class BaiduFetchListener implements com.baidu.mobad.feeds.u9a76_2.u59cb_2 {

    final NewsFlowAdFactory owner;

    BaiduFetchListener(NewsFlowAdFactory owner) {
        this.owner = owner;
    }

    @Override
    public void 驶(com.baidu.mobad.feeds.u793a arg0) {
        // Counting happens only for the "news" position; the emptiness check keeps a null position
        // from reaching equals().
        if (!TextUtils.isEmpty(owner.position) && owner.position.equals("news")) {
            Statistics.onEvent(owner.context, "百度信息流请求失败次数");
        }
        owner.fallbackToNextAdvertiser();
    }

    @Override
    public void 驶(List<com.baidu.mobad.feeds.u58eb> ads) {
        // A null or empty conversion result is handled like a failure below, so the caller still
        // falls back.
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
