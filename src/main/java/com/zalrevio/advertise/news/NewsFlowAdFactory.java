/*
 * Requests news-feed ads for one position from "baidu" or "ifly" and turns the replies into AdData
 * lists. The order of sources comes from a per-position config. startFetch begins at the first
 * source. Each failed source calls fallbackToNextAdvertiser, which moves to the next of up to
 * three configured sources. The outcome goes to the FetchCallback set with setListener, so
 * setListener should be called before startFetch.
 */
package com.zalrevio.advertise.news;

import android.content.Context;
import android.text.TextUtils;

import com.pelvivia.log.Statistics;
import com.zalrevio.advertise.config.AdConfigEntity;
import com.zalrevio.advertise.config.AdConfigUtil;
import com.zalrevio.advertise.ifly.IFLYAdDataRef;
import com.zalrevio.advertise.ifly.IflyAdLoader;
import com.zalrevio.tools.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsFlowAdFactory {

    Context context;

    private static final String TAG = "NewsFlowAdFactory wiikii";

    /**
     * Codes passed to onFail: closed by config, no usable source name, or every configured source
     * failed.
     */
    public static final int ERROR_CONFIG_CLOSED = -1;
    public static final int ERROR_NO_MATCH = 0;
    public static final int ERROR_ALL_FAILED = 1;

    /**
     * 请求场景
     */
    String position;

    /**
     * 顺序配置
     */
    private AdConfigEntity.PositionBean positionConfig;

    /**
     * 顺序索引
     */
    private int retryCount = 0;

    public NewsFlowAdFactory(Context context, String position) {
        this.context = context;
        this.position = position;
        // The lookup may yield null, and every later branch treats null as "no config".
        this.positionConfig = AdConfigUtil.findPosition(context, position);
    }

    public void setListener(FetchCallback listener) {
        this.listener = listener;
    }

    /**
     * Every use is null-checked, so with no listener set, results and errors are silently dropped.
     */
    FetchCallback listener;

    public interface FetchCallback {

        void onSuccess(List<AdData> list);

        void onFail(int code, String msg);
    }

    public void startFetch() {
        LogUtil.i(TAG, "startFetchAdvertise");
        // retryCount indexes the configured sources and is reset to 0 here, so each startFetch
        // begins with the first source.
        retryCount = 0;
        if (null != positionConfig) {
            String open = positionConfig.getIsOpen(); //是否开启
            // Only the exact value "0" closes the position; an empty or other value lets the
            // request go ahead.
            if (!TextUtils.isEmpty(open) && open.equals("0")) {
                if (null != listener) {
                    listener.onFail(ERROR_CONFIG_CLOSED, "Config is close this ad.");
                }
                return;
            }
        }

        // Without a config, "position_news_detail" and "position_news_list" go to "baidu", and
        // every other position goes to "ifly".
        if (null == positionConfig) {
            if (!"position_news_detail".equals(position) 
                    && !"position_news_list".equals(position)) {
                fetchIflyAd(); // 第一次默认先请求讯飞
            } else {
                fetchBaiduAd();
            }
        } else {
            if (retryCount > 2) {
                if (null != listener) {
                    listener.onFail(ERROR_ALL_FAILED, "Every config fetched failed");
                }
                return;
            }
            // With a config, the first source is used; an empty or unknown name reports
            // ERROR_NO_MATCH and nothing is requested.
            String advertiser = getAdvertiser(positionConfig, retryCount);
            if (!TextUtils.isEmpty(advertiser) && advertiser.equals("baidu")) {
                fetchBaiduAd();
            } else if (!TextUtils.isEmpty(advertiser) && advertiser.equals("ifly")) {
                fetchIflyAd();
            } else {
                if (null != listener) {
                    listener.onFail(ERROR_NO_MATCH, "No match config!");
                }
            }
        }
    }

    /**
     * Maps index 0 to the first source and 1 and 2 to the two backups; any other index yields
     * null.
     */
    private String getAdvertiser(AdConfigEntity.PositionBean p, int index) {
        String advertiser = null;
        if (index == 0) {
            advertiser = p.getFirstAdvertiser();
        } else if (index == 1) {
            advertiser = p.getBakAdvertiser1();
        } else if (index == 2) {
            advertiser = p.getBakAdvertiser2();
        }
        return advertiser;
    }

    /**
     * 当前广告供应商请求接口失败, 接连请求接下来的供应商
     */
    final void fallbackToNextAdvertiser() {
        // Without a config there is no backup order, so a single failure ends the request with
        // ERROR_NO_MATCH.
        if (null == positionConfig) {
            if (null != listener) {
                listener.onFail(ERROR_NO_MATCH, "default config fetched error");
            }
        } else {
            // Example: the first source "ifly" fails, so the count becomes 1 and backup 1 runs. If
            // that fails it becomes 2 and backup 2 runs. A third failure makes it 3 and reports
            // ERROR_ALL_FAILED.
            retryCount++;
            if (retryCount > 2) {
                if (null != listener) {
                    listener.onFail(ERROR_ALL_FAILED, "Every config fetched failed");
                }
                return;
            }
            String advertiser = getAdvertiser(positionConfig, retryCount);
            if (!TextUtils.isEmpty(advertiser) && advertiser.equals("baidu")) {
                fetchBaiduAd();
            } else if (!TextUtils.isEmpty(advertiser) && advertiser.equals("ifly")) {
                fetchIflyAd();
            } else {
                if (null != listener) {
                    listener.onFail(ERROR_NO_MATCH, "No match config!");
                }
            }
        }
    }

    /**
     * Returns null rather than an empty list for null or empty input. Otherwise it builds one
     * AdData per response, in the same order, tagged with source "baidu" and the request position.
     */
    List<AdData> convertBaiduAds(List<com.baidu.mobad.feeds.NativeResponse> bdAdList) {
        if (null == bdAdList || bdAdList.size() <= 0) {
            return null;
        }
        List<AdData> list = new ArrayList<>();
        for (int i = 0; i < bdAdList.size(); i++) {
            com.baidu.mobad.feeds.NativeResponse baiduNativeAd = bdAdList.get(i);
            AdData item = new AdData();
            item.setImageUrl(baiduNativeAd.getImageUrl());
            item.setTitle(baiduNativeAd.getTitle());
            item.setDesc(baiduNativeAd.getDesc());
            item.setSource("baidu");
            //保存请求场景
            item.setScene(position);
            //存下载确认标识
            item.setDownloadConfirm(baiduNativeAd.isDownloadApp());
            item.setBaiduAd(baiduNativeAd);
            list.add(item);
        }
        return list;
    }

    /**
     * 发起百度广告请求接口
     */
    private void fetchBaiduAd() {
        // Picks the placement ID from the position; an empty or unlisted position uses the "news"
        // ID.
        String baiduId;
        if (!TextUtils.isEmpty(position)) {
            if (position.equals("news")) {
                baiduId = "YOUR_BAIDU_AD_PLACE_ID_NEWS";
            } else if (position.equals("news_today")) {
                baiduId = "YOUR_BAIDU_AD_PLACE_ID_TODAY";
            } else if (position.equals("news_tomorrow")) {
                baiduId = "YOUR_BAIDU_AD_PLACE_ID_TOMORROW";
            } else if (position.equals("position_news_list")) {
                baiduId = "YOUR_BAIDU_AD_PLACE_ID_NEWS_LIST";
            } else if (position.equals("position_news_detail")) {
                baiduId = "YOUR_BAIDU_AD_PLACE_ID_NEWS_DETAIL";
            }  else {
                baiduId = "YOUR_BAIDU_AD_PLACE_ID_NEWS";
            }
        } else {
            baiduId = "YOUR_BAIDU_AD_PLACE_ID_NEWS";
        }
        // The reply arrives through a BaiduFetchListener that holds this factory.
        new com.baidu.mobad.feeds.BaiduNative(context, baiduId, new BaiduFetchListener(this))
                .makeRequest(new com.baidu.mobad.feeds.RequestParameters.Builder().downloadAppConfirmPolicy(1).build());
        // Statistics events are counted per position after the request is sent; positions without
        // a listed event count nothing.
        if (!TextUtils.isEmpty(position) && position.equals("news")){
            Statistics.onEvent(context, "百度信息流请求次数");
        }
        if (!TextUtils.isEmpty(position)) {
            if (position.equals("position_news_detail")) {
                Statistics.onEvent(context, "资讯_百度大图请求");
            } else if (position.equals("position_news_list")) {
                Statistics.onEvent(context, "资讯_百度信息流请求");
            }
        }
    }

    /**
     * 转换讯飞SDK的获得的广告数据
     *
     * @param adDataRefs 返回的数据
     * @return 转换后的数据
     */
    final List<AdData> convertIflyAds(List<IFLYAdDataRef> adDataRefs) {
        // Like convertBaiduAds, this returns null for null or empty input. Each entry takes its
        // sub title as the description and also copies the ad source mark.
        if (null == adDataRefs || adDataRefs.size() <= 0) {
            return null;
        }
        List<AdData> list = new ArrayList<>();
        for (int i = 0; i < adDataRefs.size(); i++) {
            IFLYAdDataRef adDataRef = adDataRefs.get(i);
            AdData item = new AdData();
            item.setImageUrl(adDataRef.getImage());
            item.setTitle(adDataRef.getTitle());
            item.setDesc(adDataRef.getSub_title());
            item.setSource("ifly");
            //保存请求场景
            item.setScene(position);
            //存下载确认标识
            item.setDownloadConfirm(adDataRef.isDownloadApp());
            item.setMark(adDataRef.getAd_source_mark());
            item.setIflyAd(adDataRef);
            list.add(item);
        }
        return list;
    }

    /**
     * 发起讯飞广告请求接口
     */
    private void fetchIflyAd() {
        // IflyFetchListener receives the result and calls back into this factory.
        IflyAdLoader iflyAdLoader = new IflyAdLoader(context, new IflyFetchListener(this), position, 600, 300);
        iflyAdLoader.load();
        if (!TextUtils.isEmpty(position)) {
            // A "news" request logs two separate request events.
            if (position.equals("news")) {
                Statistics.onEvent(context, "讯飞信息流1请求");
                Statistics.onEvent(context, "讯飞信息流2请求");
            } else if (position.equals("news_today")) {
                Statistics.onEvent(context, "今天信息流请求");
            } else if (position.equals("news_tomorrow")) {
                Statistics.onEvent(context, "明天信息流请求");
            } else if (position.equals("position_news_detail")) {
                Statistics.onEvent(context, "资讯_讯飞大图请求");
            } else if (position.equals("position_news_list")) {
                Statistics.onEvent(context, "资讯_讯飞信息流请求");
            }
        }
    }
}
