/*
 * Forwards package-install broadcasts to AdAppDownloadService with install_succ set and the
 * package name, so the service can fire the install-success URLs stored for that package.
 */
package com.zalrevio.advertise.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrevio.tools.LogUtil;

/**
 * 安装文件完成
 */
public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("android.intent.action.PACKAGE_ADDED")){
            // The data string has the form "package:com.example", and substring(8) strips the
            // eight-character "package:" prefix.
            final String packageName = intent.getDataString().substring(8);
            LogUtil.d("chl", "packageName  --- " + packageName);
            Intent serviceIntent = new Intent(context, AdAppDownloadService.class);
            serviceIntent.putExtra("install_succ", true);
            serviceIntent.putExtra("pkgname", packageName);
            context.startService(serviceIntent);
        }
    }
}
