/*
 * Posted to the adapter's handler by SkinRefreshTimerTask; it logs and calls notifyDataSetChanged
 * so the list redraws download progress.
 */
package com.zalrevio.ui;

import com.zalrevio.tools.LogUtil;

class SkinRefreshRunnable implements Runnable {
    final SkinRefreshTimerTask task;

    SkinRefreshRunnable(SkinRefreshTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        LogUtil.log("SkinListAdapter", "下载刷新");
        task.manager.notifyDataSetChanged();
    }
}
