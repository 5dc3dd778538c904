/*
 * Runnable that builds the town database unless an initialization is already running or the
 * database is ready, and broadcasts "action_download_town_db_sucess" only when initDatabase
 * reports success.
 */
package com.zalrevio.mainpage;

import android.content.Intent;

import com.zalrevio.data.TownUtil;

class TownDbDownloadTask implements Runnable {
    final SplashFragment fragment;

    TownDbDownloadTask(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!TownUtil.getInitializing()
                && !TownUtil.isDatabaseReady(fragment.activity)) {
            boolean ok = TownUtil.initDatabase(
                fragment.activity.getApplicationContext());
            if (ok) {
                Intent broadcast = new Intent("action_download_town_db_sucess");
                fragment.activity.sendBroadcast(broadcast);
            }
        }
    }
}
