/*
 * Handles a tap on a skin row's button and changes SkinListAdapter's shared state directly. A tap
 * must pass a 500 ms debounce and a check that any widget exists. Skins at positions 0–2 are then
 * applied at once, and other skins are applied if already on disk, cancelled if they are
 * downloading, or downloaded according to network type. WeatherCommon.colorStyle holds the index
 * of the applied skin, which is used to deselect the previous one, and each path that does not
 * return ends by redrawing the list.
 */
package com.zalrevio.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.pelvivia.log.Statistics;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.mainpage.WidgetThemeFragment.ThemeItem;
import com.zalrevio.tools.FileUtils;
import com.zalrevio.view.WeatherDialog;
import com.zalrevio.widget.WidgetHelper;

import java.io.File;

class SkinItemClickListener implements View.OnClickListener {
    
    final SkinListAdapter adapter;
    
    final int position;
    
    final ThemeItem skin;
    
    SkinItemClickListener(SkinListAdapter adapter, int position, ThemeItem skin) {
        this.adapter = adapter;
        this.position = position;
        this.skin = skin;
    }
    
    @Override
    public void onClick(View v) {
        // 雅黑时钟皮肤所在位置
        if (position == 5) {
            // This is logged before the debounce, so every rapid repeat tap on position 5 still
            // counts as an event.
            Statistics.onEvent(adapter.context, "使用小组件皮肤_雅黑时钟");
        }
        // 不到500毫秒，表示可能为重复点击，不响应
        if (Math.abs(System.currentTimeMillis() - adapter.lastClickTime) < 500)
            return;
        // The time is stored before any early return below, so even a tap that only shows a dialog
        // or toast restarts the 500 ms window.
        adapter.lastClickTime = System.currentTimeMillis();
        // pendingPosition is written before the widget check, so it is set even when only the
        // add-widget dialog appears.
        adapter.pendingPosition = position;
        // 没有添加任何小组件
        if (!WeatherCommon.getInstance().hasAnyWidget(adapter.context)) {
            adapter.showAddWidgetDialog();
            return;
        }
        // 前三种皮肤无需下载，直接使用
        if (position == 0 || position == 1 || position == 2) {
            // Built-in skins are also refused while any download is running.
            if (adapter.downloading) {
                Toast.makeText(adapter.context, "换肤中，请稍等", Toast.LENGTH_SHORT).show();
                return;
            }
            WidgetHelper.getInstance(adapter.context).setSkin(skin.skinKey);
            skin.selected = true;
            // A colorStyle of -1 means no applied skin is recorded; otherwise it indexes skinList,
            // e.g. going from 1 to 0 clears selected and newTheme on item 1 and then records 0.
            if (WeatherCommon.colorStyle != -1) {
                int oldPos = WeatherCommon.colorStyle;
                adapter.skinList.get(oldPos).selected = false;
                adapter.skinList.get(oldPos).newTheme = false;
            }
            WeatherCommon.colorStyle = position;
        } else {
            // 正在下载的皮肤的下载按钮点击后，取消下载
            if (skin.newTheme) {
                // newTheme is set by startDownload for the item being downloaded, so a tap on it
                // resets its flags and percent, raises the adapter's cancelled flag and deletes
                // skinDir.
                skin.newTheme = false;
                skin.downloading = false;
                skin.order = 0;
                skin.selected = false;
                adapter.cancelled = true;
                adapter.downloading = false;
                adapter.deleteFile(adapter.skinDir);
                // progressTimer stays null until startProgressTimer runs.
                if (adapter.progressTimer != null)
                    adapter.progressTimer.cancel();
            } else {
                // 正在下载其他皮肤，不能更换皮肤
                if (adapter.downloading) {
                    Toast.makeText(adapter.context, "换肤中，请稍等", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A skin counts as installed only if its directory has at least one entry;
                // listFiles returns null when the path is not a readable directory.
                File skinDir = new File(FileUtils.getSkinDir(adapter.context, skin.name));
                // 皮肤已经存在，直接使用
                if (skinDir.exists() && skinDir.listFiles() != null && skinDir.listFiles().length > 0) {
                    skin.selected = true;
                    if (WeatherCommon.colorStyle != -1) {
                        int oldPos = WeatherCommon.colorStyle;
                        adapter.skinList.get(oldPos).selected = false;
                        adapter.skinList.get(oldPos).newTheme = false;
                    }
                    WidgetHelper.getInstance(adapter.context).setSkin(skin.skinKey);
                    WeatherCommon.colorStyle = position;
                } else {
                    // 根据网络类型决定是否下载
                    if (NetStateUtils.isWifiConnected(adapter.context))
                        adapter.startDownload(skin, position);
                    else if (NetStateUtils.is3GConnected(adapter.context)) {
                        // On mobile data nothing starts yet: the dialog's continue button calls
                        // startDownload through ContinueDownloadListener.
                        WeatherDialog noNetDialog = WeatherDialog.getNormalDialog(adapter.context, "流量提醒", "下载将产生流量，是否继续？", "继续",
                                "取消", new ContinueDownloadListener(this));
                        noNetDialog.setCanceledOutside(true);
                        noNetDialog.setContentGravity(Gravity.CENTER);
                        noNetDialog.show();
                    } else {
                        // With neither Wi-Fi nor mobile data, nothing is downloaded.
                        Toast.makeText(adapter.context, "请连接网络", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        // Reached by every path that did not return, including the mobile-data case, where only
        // the dialog has been shown.
        adapter.notifyDataSetChanged();
    }
    
}
