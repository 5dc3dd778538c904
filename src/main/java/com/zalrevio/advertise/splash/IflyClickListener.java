/*
 * Click handler for the displayed iFLY splash image. With no connection it only shows a toast.
 * Otherwise it reports the click to the ad, or first asks for confirmation, and then tells the
 * callback.
 */
package com.zalrevio.advertise.splash;

import android.view.View;
import android.widget.Toast;

import com.pelvivia.log.Statistics;
import com.zalrevio.advertise.ifly.IFLYAdDataRef;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.LogUtil;

class IflyClickListener implements View.OnClickListener {
    final IflySplashAd owner;
    final IFLYAdDataRef ad;

    IflyClickListener(IflySplashAd owner, IFLYAdDataRef ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public void onClick(View v) {
        if (NetStateUtils.isHttpConnected(owner.context)) {
            LogUtil.v("IFLYSplashAd-wiikii", "onClick ");
            Statistics.onEvent(owner.context, "讯飞开屏点击");
            // Confirmation is required only for a download ad on a mobile data connection, with
            // one package name exempted. For example, the same download ad on another network type
            // opens directly.
            boolean reJumpEnabled = ad.isDownloadApp() && NetStateUtils.is3GConnected(owner.context)
                    && !"com.calendar2345".equals(ad.getPackage_name());
            if (reJumpEnabled) {
                owner.showConfirmDialog(owner.context, v, ad,
                        "当前网络为数据流量，是否继续下载");
            } else {
                ad.onClicked(v, owner.downX, owner.downY, owner.upX, owner.upY, 0, "openad");
            }
            // onClicked fires even when a dialog was shown, where the user may still decline.
            if (owner.callback != null) {
                owner.callback.onClicked();
            }
        } else {
            Toast.makeText(owner.context, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }
}
