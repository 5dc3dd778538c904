/*
 * Reports the video plugin install result. Success and failure both show a toast and restore the
 * play button, and only success logs a statistics event.
 */
package com.zalrevio.ui;

import android.widget.Toast;

import com.pelvivia.log.Statistics;
import com.zalrevio.video.VideoPlugin;

class VideoInstallCallback implements VideoPlugin.VideoPluginListener {
    final WeatherListAdapter owner;

    VideoInstallCallback(WeatherListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        Toast.makeText(owner.context, "视频插件安装完成", Toast.LENGTH_SHORT).show();
        owner.showPlayButton();
        Statistics.onEvent(owner.context, "天气视频_插件加载完成");
    }

    @Override
    public void onFailure() {
        Toast.makeText(owner.context, "视频插件安装失败", Toast.LENGTH_SHORT).show();
        owner.showPlayButton();
    }
}
