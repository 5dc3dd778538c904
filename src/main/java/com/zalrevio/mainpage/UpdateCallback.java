/*
 * Handles the result of an update check for WeatherMainFragment. For a normal update it either
 * shows the update screen, when the package is already downloaded and verified, or downloads the
 * package silently over Wi-Fi. A forced update goes straight to the update screen. Both paths
 * respect a shared ignore time kept in preferences and then record needupdate as yes.
 */
package com.zalrevio.mainpage;

import android.content.Intent;
import android.text.TextUtils;

import com.zalrevio.http.NetStateUtils;
import com.zalrevio.services.UpdateDownloadService;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.Md5Utils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StoragePathHelper;
import com.zalrevio.tools.update.UpdateListener;
import com.zalrevio.tools.update.UpdateManager;
import com.zalrevio.tools.update.UpdateResponse;

import java.io.File;

/**
 * 新版本更新回调
 */
class UpdateCallback implements UpdateListener {
    final WeatherMainFragment owner;

    UpdateCallback(WeatherMainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void needUpdate(UpdateResponse ur) {
        if (ur != null) {
            // The package is expected at the storage dir, then weather2345/update, then the
            // filename from the response.
            String dir = StoragePathHelper.getStorageDirPath(owner.activity)
                    + File.separator + "weather2345" + File.separator
                    + "update";
            String fileSavePath = dir + File.separator
                    + ur.getFilename();
            File file = new File(fileSavePath);
            LogUtil.log("UpdateTiming", "start" + System.currentTimeMillis());
            // The file counts as downloaded only if it exists, the response gives a non-empty MD5,
            // and that MD5 equals the file's digest; otherwise the package is fetched again.
            if (file.exists() && !TextUtils.isEmpty(ur.getMd5())
                    && ur.getMd5().equals(Md5Utils.getFileMd5(file))) {
                LogUtil.log("UpdateTiming", "end" + System.currentTimeMillis());
                // The prompt is shown only if more than a week, 604,800,000 ms, has passed since
                // the stored ignore time. With the default 0 the gap is huge and the prompt shows.
                // If the time was saved two days ago, the gap is 172,800,000 ms and only a log
                // line is written. Math.abs also treats a stored time in the future by its
                // distance from now.
                long update_failIgnoreTime = PreferenceHelper.getInstance(owner.activity).getLong(
                        "2345_update_ignore_time", 0);
                // 推介，则此处要判断一周之内是否取消过更新
                if (Math.abs(System.currentTimeMillis() - update_failIgnoreTime) > 7 * 24 * 60 * 60 * 1000) {
                    
                    UpdateManager.getInstance().showUpdateActivity(owner.activity, ur);
                    
                } else {
                    LogUtil.log("UpdateCheck", "忽略7天内");
                }
            } else { // 此时对应的功能是需要下载，则在wifi下静默下载
                // Off Wi-Fi nothing is downloaded; the isSilent extra tells the service to
                // download without prompting.
                if (NetStateUtils.isWifiConnected(owner.activity)) {
                    Intent intent = new Intent(owner.activity,
                            UpdateDownloadService.class);
                    intent.putExtra("response", ur);
                    intent.putExtra("isSilent", true);
                    owner.activity.startService(intent);
                }
               
            }
            
            // Set whether or not a prompt or download actually happened.
            PreferenceHelper.getInstance(owner.activity).putString2("needupdate", "yes");
        }

    }

    /**
     * No action is taken for the no-update and ignored results.
     */
    @Override
    public void noUpdate(UpdateResponse ur) {
      
    }

    @Override
    public void ingnored(UpdateResponse ur) {
       
    }

    @Override
    public void forceUpdate(UpdateResponse ur) {
        if (ur != null) {
            // Uses the same ignore key as needUpdate but a 3-day window of 259,200,000 ms, and
            // does not check whether the package is already on disk.
            long update_failIgnoreTime = PreferenceHelper.getInstance(owner.activity)
                    .getLong("2345_update_ignore_time", 0);

            if (Math.abs(System.currentTimeMillis() - update_failIgnoreTime) > 3 * 24 * 60 * 60 * 1000) { // 3天以内不提示
                UpdateManager.getInstance().showUpdateActivity(owner.activity, ur);
            } else {
                LogUtil.log("UpdateCheck", "强制更新，忽略3天内");
            }
            PreferenceHelper.getInstance(owner.activity).putString2("needupdate","yes");
        }
    }

}
