// Stand-in for the Baidu mobile ads SDK (com.baidu.mobads): a splash ad request. There is no ad
// service here, so it always answers "no ad" through onAdFailed, on the main looper.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {
    /**
     * This stub only posts onAdFailed; the Baidu SDK shows a splash ad in container.
     */
    public SplashAd(Context context, ViewGroup container, final SplashAdListener listener, String adPlaceId,
            boolean canClick) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailed("no ad");
                }
            });
        }
    }
}
