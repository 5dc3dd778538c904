/*
 * Passes plugin downloader callbacks to the weather adapter: exit reports failure, init refreshes
 * the video, and percent updates progress text.
 */
package com.zalrevio.ui;

import com.zalrevio.plugin.DLLDownloader;

class PluginDownloadListener implements DLLDownloader.OnPluginListener {
    final WeatherListAdapter owner;

    PluginDownloadListener(WeatherListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onExit(int code) {
        // The failure handling is posted through the adapter's handler rather than run inline.
        owner.handler.post(new PluginInstallFailedTask(this));
    }

    @Override
    public void onInit() {
        owner.refreshVideo();
    }

    @Override
    public void onPrecent(int percent) {
        // The progress text is updated only while the view exists.
        if (owner.pluginProgressText != null) {
            owner.pluginProgressText.setText(percent + "%");
        }
    }
}
