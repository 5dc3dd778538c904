/*
 * Handles the outcome of a Vitamio plugin install started by VideoPlayerHolder.installPlugin. On
 * success it tells the user, logs a statistics event and, if play was deferred, starts the stored
 * URL at once on Wi-Fi or first asks through a dialog before using mobile data. On failure it
 * reports the error and releases the player.
 */
package com.zalrevio.video;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.pelvivia.log.Statistics;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.view.WeatherDialog;

class PluginInstallCallback implements VideoPlugin.VideoPluginListener {
    final VideoPlayerHolder outer;

    PluginInstallCallback(VideoPlayerHolder holder) {
        this.outer = holder;
    }

    @Override
    public void onSuccess() {
        Toast.makeText(outer.context, "视频插件安装完成", Toast.LENGTH_SHORT).show();
        if (outer.pluginTip != null) {
            outer.pluginTip.setText("视频插件安装完成");
        }
        Statistics.onEvent(outer.context, "天气视频_插件加载完成");
        // pendingPlay is cleared by onPause and release, so an install that finishes after the
        // user has left starts nothing.
        if (outer.pendingPlay) {
            if(NetStateUtils.isWifiConnected(outer.context)) {
                outer.pluginLayout.setVisibility(View.GONE);
                outer.showLoadingView();
                outer.videoView.setVideoPath(outer.videoUrl);
                outer.videoView.start();
            } else {
                WeatherDialog dialog = WeatherDialog.getNormalDialog(outer.context, "提示信息", "数据网络下播放将消耗流量，是否继续？", "继续", "取消", new DialogConfirmListener(this));
                dialog.setContentGravity(Gravity.CENTER);
                dialog.show();
            }
        }
    }

    @Override
    public void onFailure() {
        Toast.makeText(outer.context, "视频插件安装失败", Toast.LENGTH_SHORT).show();
        if (outer.pluginTip != null) {
            outer.pluginTip.setText("视频插件安装失败");
        }
        outer.release();
    }
}
