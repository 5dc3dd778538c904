/*
 * List adapter for the widget skin grid; it also holds the shared download state that the row
 * click listeners and download task read and write. getView binds each ThemeItem's flags
 * (selected, downloading, newTheme, order) to its row and attaches a fresh SkinItemClickListener.
 * startDownload marks the item and submits a SkinDownloadTask to the thread pool. Progress changes
 * are posted to the handler, and a Timer can drive periodic refreshes. The fields are
 * package-private so the listener classes can change them directly.
 */
package com.zalrevio.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrevio.R;
import com.zalrevio.mainpage.WidgetThemeFragment.ThemeItem;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.SystemUtils;
import com.zalrevio.tools.ThreadPoolUtil;
import com.zalrevio.view.WeatherDialog;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Timer;

public class SkinListAdapter extends BaseAdapter {
    private static final int CLOCK_SKIN_POSITION = 5;
    private static final String TAG = "SkinListAdapter";
    Context context = null;
    List<ThemeItem> skinList = null;
    /**
     * Reassigned on every getView call, so it only refers to the row being bound at that moment.
     */
    SkinItemHolder holder = null;
    LayoutInflater layoutInflater = null;
    /**
     * Set by startDownload and cleared on cancel; while true, taps on other skins only show a
     * toast.
     */
    boolean downloading = false;

    /**
     * Raised when the user cancels a download and cleared again by startDownload.
     */
    boolean cancelled = false;

    /**
     * Written by SkinItemClickListener for each tap that passes the debounce.
     */
    int pendingPosition = 0;

    public SkinListAdapter(final List<ThemeItem> skinList, Context context) {
        this.context = context;
        // new Handler() binds to the calling thread's looper, so the adapter has to be built on
        // the UI thread for posted updates to reach the views.
        this.handler = new Handler();
        this.skinList = skinList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid rather than throwing.
        return skinList == null ? 0 : skinList.size();
    }

    @Override
    public Object getItem(int position) {
        return skinList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The first time a row view is created its child views are looked up once and cached
            // in a tag, and recycled views reuse that tag.
            holder = new SkinItemHolder();
            convertView = layoutInflater.inflate(R.layout.change_skin_item, null);
            holder.skinImage = (ImageView) convertView.findViewById(R.id.skin_item_img);
            holder.downloadLayout = (RelativeLayout) convertView.findViewById(R.id.skin_item_download_layout);
            holder.progressText = (TextView) convertView.findViewById(R.id.skin_item_progress_text);
            holder.nameText = (TextView) convertView.findViewById(R.id.skin_item_name);
            holder.changeButton = (Button) convertView.findViewById(R.id.skin_item_change_bt);
            holder.useLayout = (RelativeLayout) convertView.findViewById(R.id.skin_item_use_layout);

            convertView.setTag(holder);
        } else {
            holder = (SkinItemHolder) convertView.getTag();
        }
        final ThemeItem skin = skinList.get(position);

        // 根据屏幕尺寸计算图片宽高
        ViewGroup.LayoutParams skinImgLayoutParams = holder.skinImage.getLayoutParams();
        int screenWidth = SystemUtils.getScreenWidth(context);
        // With a 1080 px screen and 46 dp = 138 px at density 3, the width is (1080 - 138) / 2 =
        // 471 and the height is 471 * 182 / 310 = 276 after integer division.
        int imgWidth = (screenWidth - DensityUtils.dp2px(context, 46f)) / 2;
        int imgHeight = imgWidth * 182 / 310;
        skinImgLayoutParams.width = (screenWidth - DensityUtils.dp2px(context, 46f)) / 2;
        skinImgLayoutParams.height = imgHeight;


        holder.skinImage.setLayoutParams(skinImgLayoutParams);
        // The progress overlay gets the same size, so it covers the thumbnail exactly.
        holder.progressText.getLayoutParams().width = (screenWidth - DensityUtils.dp2px(context, 46f)) / 2;
        holder.progressText.getLayoutParams().height = imgHeight;

        holder.nameText.setText(skin.name);
        holder.skinImage.setImageResource(skin.iconRes);

        // The two views swap: the in-use label replaces the change button on the selected skin.
        if (skin.selected) {
            holder.useLayout.setVisibility(View.VISIBLE);
            holder.changeButton.setVisibility(View.GONE);
        } else {
            holder.useLayout.setVisibility(View.GONE);
            holder.changeButton.setVisibility(View.VISIBLE);
        }

        if (!skin.downloading) {
            holder.downloadLayout.setVisibility(View.GONE);
        } else {
            holder.downloadLayout.setVisibility(View.VISIBLE);
        }

        // The percent text is set even while the download layout is hidden, so a recycled row
        // never shows a stale value.
        holder.progressText.setText("正在下载..." + skin.order + "%");
        // A downloading item's button becomes a cancel button, which SkinItemClickListener treats
        // as a cancel tap.
        if (skin.newTheme) {
            holder.changeButton.setText("取消");
            holder.changeButton.setBackgroundResource(R.drawable.widget_help_use_bg);
            holder.changeButton.setTextColor(Color.parseColor("#666666"));
        } else {
            holder.changeButton.setText("免费使用");
            holder.changeButton.setBackgroundResource(R.drawable.skin_free_use_button_selector);
            holder.changeButton.setTextColor(Color.parseColor("#ffffff"));
        }

        // A new listener is made on each bind, so it holds this row's position and skin, not those
        // of the row the view was recycled from.
        holder.changeButton.setOnClickListener(new SkinItemClickListener(this, position, skin));
        return convertView;
    }

    final void showAddWidgetDialog() {
        // The widget term in the message is replaced with the device category returned by
        // SystemUtils.
        String message = context.getString(R.string.dialog_add_widget_message).replace("小组件", SystemUtils.deviceCategory());
        WeatherDialog.getNormalDialog(context,
                "提示信息",
                message,
                "如何添加", "知道了", new AddWidgetHelpListener(this), new ThemeDialogListener(this)).show();
    }

    /**
     * File.delete removes only a file or an empty directory; its false result and any exception
     * are ignored, and null is a no-op.
     */
    public void deleteFile(File fileForDowmload) {
        try {
            if (fileForDowmload == null)
                return;
            if (fileForDowmload.exists()) {
                fileForDowmload.delete();
            }
        } catch (Exception e) {
        }

    }

    public void startDownload(ThemeItem skin, int position) {
        // The flags are set and the list is refreshed before the task is submitted, so the row
        // shows 0% with a cancel button at once.
        downloading = true;
        cancelled = false;
        skin.downloading = true;
        skin.order = 0;
        skin.newTheme = true;
        notifyDataSetChanged();
        currentTask = new SkinDownloadTask(this, skin, position);
        ThreadPoolUtil.execute(currentTask);
    }

    /**
     * The download started last; a cancelled older task still winding down leaves the shared state
     * below to it.
     */
    SkinDownloadTask currentTask = null;
    /**
     * Created by startProgressTimer and cancelled when the user cancels a download.
     */
    Timer progressTimer = null;
    File skinDir = null;

    void updateProgressText(ThemeItem skin, final String themeKey) {
        // Posting to the handler means the update runs on the handler's thread and not on the
        // calling download thread.
        handler.post(new VideoLoadErrorTask(this, themeKey, skin));
    }

    Handler handler;
    URL url = null;

    public void startProgressTimer() {
        progressTimer = new Timer();
        // The task runs at once and then every 1000 ms until the timer is cancelled.
        progressTimer.schedule(new SkinRefreshTimerTask(this), 0, 1000);
    }

    class SkinItemHolder {
        ImageView skinImage = null;// 缩略图
        RelativeLayout downloadLayout = null;// 下载布局
        TextView progressText = null; // 下载进度
        TextView nameText = null;// 皮肤名称
        Button changeButton = null;// 更换按钮
        RelativeLayout useLayout = null;// 正在使用
    }

    /**
     * Starts at construction time, so taps within 500 ms of creating the adapter are ignored.
     */
    long lastClickTime = System.currentTimeMillis();

}
