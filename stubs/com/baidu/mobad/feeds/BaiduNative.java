// Stand-in for the Baidu mobile ads SDK (com.baidu.mobad.feeds): a native feed ad request. There
// is no ad service here, so every request answers "no ad" through onNativeFail, on the main looper.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNative {
    private final BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String adPlaceId, BaiduNativeNetworkListener listener) {
        this.listener = listener;
    }

    /**
     * In this stub every request fails through onNativeFail; the Baidu SDK fetches ads and may
     * answer through onNativeLoad.
     */
    public void makeRequest(RequestParameters parameters) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
                }
            });
        }
    }

    public interface BaiduNativeNetworkListener {
        void onNativeFail(NativeErrorCode errorCode);

        void onNativeLoad(List<NativeResponse> ads);
    }
}
