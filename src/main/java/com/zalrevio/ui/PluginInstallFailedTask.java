/*
 * After a failed plugin install, this releases the adapter's downloader if one exists, shows a
 * failure toast and restores the play button.
 */
package com.zalrevio.ui;

import android.widget.Toast;

class PluginInstallFailedTask implements Runnable {
    final PluginDownloadListener owner;

    PluginInstallFailedTask(PluginDownloadListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.owner.downloader != null) {
            owner.owner.downloader.release();
        }
        Toast.makeText(owner.owner.context, "视频插件安装失败", Toast.LENGTH_SHORT).show();
        owner.owner.showPlayButton();
    }
}
