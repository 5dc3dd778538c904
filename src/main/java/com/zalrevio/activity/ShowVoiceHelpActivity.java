/*
 * Shows the voice packs returned by VoiceBroadcaster in a grid and lets the user preview,
 * download, cancel or select each one. onStart loads the list into mData, and VoiceAdapter draws
 * each VoiceItem as one of four states: in use, downloaded, downloading or not downloaded.
 * Download progress comes from DownloadCallback objects attached to DownloadManager tasks, which
 * write percent and state back into the VoiceItem and the row's views. Button clicks choose their
 * action from the button's current text, speaker clicks start or stop preview playback through
 * mHelper, and mCurrentPlayPosition records which row is playing so the adapter can animate its
 * speaker.
 */
package com.zalrevio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.VoiceItem;
import com.zalrevio.callback.DownloadFlags;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.tools.DownloadManager;
import com.zalrevio.tools.DownloadManager.DownloadCallback;
import com.zalrevio.tools.DownloadManager.DownloadTask;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.StatusBarUtils;
import com.zalrevio.tools.SystemUtils;
import com.zalrevio.tools.ThreadPoolUtil;
import com.zalrevio.view.WeatherDialog;
import com.zalrevio.voice.VoiceBroadcaster;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

public class ShowVoiceHelpActivity extends BaseActivity implements
        View.OnClickListener {

    private GridView mGridView;
    private Handler mHandler;
    private DownloadReceiver mReceiver;
    /**
     * Created on the first onStart by initViews and null until then, which is why every refresh
     * path checks it first.
     */
    VoiceAdapter mAdapter;
    VoiceBroadcaster mHelper;
    /**
     * Replaced wholesale by mHelper.getVoiceList() at several points; the adapter reads this field
     * on every call, so replacing it and then notifying is enough to redraw.
     */
    List<VoiceItem> mData;
    /**
     * These three values are compared against VoiceItem.getDownloadState() to choose a row's
     * branch in initHolder, and the click listeners compare against them too.
     */
    public static final String UNDOWNLOAD = "undownload";
    public static final String DOWNLOADING = "isRunning";
    public static final String DOWNLOADED = "isDownLoad";
    // 当前语音是在下载中，还是已下载
    public static final String ITEM_DOWNLOAD_STATE = "undownload";
    // 语音当前的下载百分比
    public static final String ITEM_DOWNLOAD_PERCENT = "0";
    public static final String ITEM_NAME = "name";
    public static final String ITEM_ID = "id";
    public static final String ITEM_PIC = "pic";
    public static final String ITEM_URL = "zipUrl";
    public static final String ITEM_IS_IN_USE = "isInuse";
    /**
     * -1 means no row is playing. It is set only after playVoice gets a result of 1, and cleared
     * on a second tap of the same row and in onPause.
     */
    private int mCurrentPlayPosition = -1;
    /**
     * Preference key under which download() stores the last row position the user asked to
     * download.
     */
    private static final String DOWNLOAD_POSITION = "download_position";
    /**
     * Read from the launching intent and may be null; playVoice refuses to play in that case.
     */
    private AreaWeatherInfo mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_help_activity);
        StatusBarUtils.setStatusBarPadding(findViewById(R.id.title_layout));

        mHandler = new Handler();
        // getSerializableExtra returns null when the "key" extra is absent, leaving mInfo null.
        mInfo = (AreaWeatherInfo) getIntent().getSerializableExtra("key");
        mHelper = VoiceBroadcaster.getInstance(mContext);
        // Stops any playback that was already running when this screen opens.
        mHelper.forceStop();
        // At this point mAdapter is still null, so the grid gets a null adapter; initViews in
        // onStart installs the real one.
        findAllViews();
    }

    /**
     * Called from every onStart and paired with unregisterReceiver in onStop, so one receiver is
     * live per visible period; each call replaces mReceiver with a new instance.
     */
    private void registerReceiver() {
        mReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("audio_finish");
        filter.addAction("audio_error");
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onStart() {
        // The list is reloaded before initViews so that on a return to this screen the existing
        // adapter redraws with current download and usage state.
        mData = mHelper.getVoiceList();
        super.onStart();
        initViews();
        registerReceiver();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops playback so preview audio does not outlive the screen.
        mHelper.forceStop();
        super.onDestroy();
    }

    /**
     * Redraws from the current mData without reloading it, and does nothing until initViews has
     * created the adapter.
     */
    private void notifyToRefresh() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Debounces refreshes: removing the pending runnable first means calls at 0 ms and 150 ms
     * produce a single refresh at 350 ms instead of two.
     */
    private void delayNotify() {
        mHandler.removeCallbacks(mRefreshRunnable);
        mHandler.postDelayed(mRefreshRunnable, 200);
    }

    /**
     * The first onStart creates and installs the adapter; later onStarts only redraw, because
     * onStart has already replaced mData.
     */
    private void initViews() {
        if (mAdapter == null) {
            mAdapter = new VoiceAdapter();
            mGridView.setAdapter(mAdapter);
        } else {
            notifyToRefresh();
        }
    }

    /**
     * Unlike notifyToRefresh, this reloads mData from mHelper before redrawing, so state that
     * changed inside VoiceBroadcaster appears in the grid.
     */
    private Runnable mRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            if (mAdapter != null) {
                mData = mHelper.getVoiceList();
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every resume so rows reflect anything that changed while the screen was
        // hidden.
        notifyToRefresh();
        MobclickAgent.onPageStart("ShowVoiceHelpActivity");
        MobclickAgent.onResume(this);
        Statistics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping playback and clearing the position before the redraw makes the next bind show
        // the static speaker instead of the animation.
        mHelper.forceStop();
        mCurrentPlayPosition = -1;
        notifyToRefresh();
        MobclickAgent.onPageEnd("ShowVoiceHelpActivity");
        MobclickAgent.onPause(this);
        Statistics.onPause(this);
    }

    private void findAllViews() {
        findViewById(R.id.voice_help_back).setOnClickListener(this);
        mGridView = (GridView) findViewById(R.id.gv_voices);
        // mAdapter is still null when this runs from onCreate.
        mGridView.setAdapter(mAdapter);
        // A transparent selector removes the grid's default press highlight.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    class VoiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows while mData is null, which is the case before the first onStart.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated without a parent, so the layout root's own layout params are not
                // applied; initHolder sizes the image explicitly.
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.voice_item, null);
                holder.imgView = (ImageView) convertView
                        .findViewById(R.id.skin_item_img);
                holder.downloadLayout = (RelativeLayout) convertView
                        .findViewById(R.id.skin_item_download_layout);
                holder.progressText = (TextView) convertView
                        .findViewById(R.id.skin_item_progress_text);
                holder.name = (TextView) convertView
                        .findViewById(R.id.skin_item_name);
                holder.btChange = (Button) convertView
                        .findViewById(R.id.skin_item_change_bt);
                holder.useLayout = (RelativeLayout) convertView
                        .findViewById(R.id.skin_item_use_layout);
                holder.btAudio = (ImageView) convertView
                        .findViewById(R.id.skin_item_audio);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Runs on every bind, including recycled cells, so it must set every visible piece of
            // state rather than only what differs from the default.
            initHolder(holder, position);

            return convertView;
        }

        /**
         * Binds one row: sizes the image, sets name and picture, animates the speaker if this row
         * is playing, then picks one of four state branches in priority order: in use, downloaded,
         * downloading, not downloaded.
         */
        private void initHolder(final ViewHolder holder, final int position) {
            ViewGroup.LayoutParams layoutParams = holder.imgView
                    .getLayoutParams();
            // Cells are sized from the screen so two fit side by side with a 310:182 image. With a
            // 1080 px screen and 46 dp equal to 138 px, the width is (1080 - 138) / 2 = 471 and
            // the height is 471 * 182 / 310 = 276 after integer division.
            int screenWidth = SystemUtils.getDisplayMetrics(
                    getApplicationContext()).widthPixels;

            // 根据屏幕宽度设置图片的宽高
            int height = (screenWidth - DensityUtils.dpToPx(mContext, 46.0F)) / 2
                    * 182 / 310;
            layoutParams.width = (screenWidth - DensityUtils.dpToPx(mContext,
                    46.0F)) / 2;
            layoutParams.height = height;
            holder.imgView.setLayoutParams(layoutParams);

            // The progress text gets the same size as the image so the download overlay covers it
            // exactly.
            holder.progressText.getLayoutParams().width = (screenWidth - DensityUtils
                    .dpToPx(mContext, 46.0F)) / 2;
            holder.progressText.getLayoutParams().height = height;

            holder.name.setText(mData.get(position).getName());
            holder.btAudio.setVisibility(View.VISIBLE);
            // The picture depends only on the row index: row 0 gets one drawable and every other
            // row the other.
            if (position == 0) {
                holder.imgView.setImageResource(R.drawable.voice_default);
            } else {
                holder.imgView.setImageResource(R.drawable.voice_fyy);
            }

            // A row animates only when it is the recorded play position and mHelper still reports
            // playing, so playback that ends on its own stops the animation on the next redraw.
            if (mHelper.isPlaying() && position == mCurrentPlayPosition) {
                holder.btAudio.setImageResource(R.drawable.laba_animation);
                AnimationDrawable drawable = (AnimationDrawable) holder.btAudio
                        .getDrawable();
                if (!drawable.isRunning())
                    drawable.start();
            } else {
                // A recycled cell may still hold a running AnimationDrawable from another row, so
                // it is stopped before the static drawable replaces it.
                Drawable drawable = holder.btAudio.getDrawable();
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
                holder.btAudio.setImageResource(R.drawable.laba_selector);
            }
            // 正在使用
            if ("yes".equals(mData.get(position).getIsInuse())) {
                setInUseView(holder);
            } else if (DOWNLOADED.equals(mData.get(position)
                    .getDownloadState())) {

                // Checked after the in-use test, so a pack that is both in use and downloaded
                // shows the in-use view.
                setViewDownloaded(holder);
            } else if (DOWNLOADING.equals(mData.get(position)
                    .getDownloadState())) {

                // 正在下载
                if (holder.callback == null || holder.callbackPosition != position) {
                    // A holder gets a new callback each time it shows a different downloading row.
                    // Later binds of the same row reuse it, and it writes progress and state
                    // straight into the VoiceItem and the holder's views.
                    holder.callbackPosition = position;
                    holder.callback = new DownloadCallback() {

                        @Override
                        public void onDownloading(long percent) {
                            // 下载到100%时先显示99
                            VoiceItem item = mData.get(position);
                            // A reported 100 is shown as 99 until onDownloaded confirms the file.
                            // Otherwise the larger of the reported and stored percent is kept, so
                            // stored "40" with a report of 35 still shows 40; the stored value
                            // must parse as a long, which is why resets write "0".
                            String percentString;
                            if (percent == 100) {
                                percentString = "99";
                            } else {
                                percent = Math.max(percent, Long.parseLong(item
                                        .getDownload_percent()));
                                percentString = percent + "";
                            }
                            item.setDownload_percent(percentString);
                            setViewDownloading(holder, percentString);
                        }

                        @Override
                        public void onDownloaded() {
                            // Reads the item through the captured position from whatever list
                            // mData holds at callback time.
                            VoiceItem item = mData.get(position);
                            if (VoiceBroadcaster.hasVoiceFile(item.getName(),
                                    item.getId())) {
                                // The preference is set to "2" first, but useVoice below writes
                                // the same key again with the item's id, so the id is what
                                // remains.
                                PreferenceHelper.getInstance(
                                        getApplicationContext()).putString2(
                                        "broadcase_voice",
                                        "2");
                                showToast("\u5929\u6c14\u59b9\u5df2\u4e0b\u8f7d\u5b8c\u6210\uff01");

                                item.setDownloadState(DOWNLOADED);

                                // useVoice marks this item in use and redraws, which moves the row
                                // into the in-use branch.
                                useVoice(item);
                                // 结束下载线程
                                DownloadManager.getInstance().stopAll();
                            } else if (VoiceBroadcaster.isCityDataReady()) {
                                // When the voice file is still absent but the city package is
                                // ready, the completion is chained into the voice download: the
                                // item's task is created if missing and this same callback is
                                // attached, so one callback follows both downloads. If neither
                                // check passes, nothing happens.
                                DownloadTask task = DownloadManager
                                        .getInstance().getTask(item.getUrl());
                                if (task == null) {
                                    DownloadManager.getInstance().addTask(
                                            mContext, item.getUrl(),
                                            "/voicefile/"
                                                    + item.getName() + "__"
                                                    + item.getId());
                                    task = DownloadManager.getInstance()
                                            .getTask(item.getUrl());
                                }
                                if (task != null) {
                                    DownloadManager.getInstance()
                                            .getTask(item.getUrl())
                                            .setListener(this);
                                }
                            }
                        }

                        @Override
                        public void onDownloadError() {
                            // Resetting state and percent to "0" makes the next bind show the
                            // download button and makes a later download's progress start from
                            // zero.
                            VoiceItem item = mData.get(position);
                            showToast("\u6587\u4ef6\u4e0b\u8f7d\u51fa\u9519\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d");
                            item.setDownloadState(UNDOWNLOAD);
                            item.setDownload_percent(ITEM_DOWNLOAD_PERCENT);
                            setViewUnDownloaded(holder);
                        }

                        @Override
                        public void onStopDownload() {
                            // Only the views are reset here; the VoiceItem keeps its state,
                            // whereas the cancel path in ItemClickListener resets the item itself.
                            setViewUnDownloaded(holder);
                        }
                    };
                }

                // While the city package is missing the row follows the city zip task, otherwise
                // the item's own task, so the progress shown belongs to the download currently
                // running.
                DownloadTask task;
                if (!VoiceBroadcaster.isCityDataReady()) {
                    task = DownloadManager.getInstance().getTask(
                            "http://app.weather.example/daohang/bobao/citys_res.zip");
                } else {
                    task = DownloadManager.getInstance().getTask(
                            mData.get(position).getUrl());
                }
                // The callback is attached and progress shown only when such a task exists.
                if (task != null) {
                    task.setListener(holder.callback);
                    setViewDownloading(holder,
                            mData.get(position).getDownload_percent());
                }

            } else if (UNDOWNLOAD
                    .equals(mData.get(position).getDownloadState())) {
                setViewUnDownloaded(holder);
            }

            // New listeners are created on every bind so each captures the position the recycled
            // cell now shows.
            holder.btChange.setOnClickListener(new ItemClickListener(position));
            holder.btAudio.setOnClickListener(new ItemAudioOnClickListener(
                    position));
        }

        private void setInUseView(ViewHolder holder) {
            holder.downloadLayout.setVisibility(View.GONE);
            holder.useLayout.setVisibility(View.VISIBLE);
            holder.btChange.setVisibility(View.GONE);
        }

        /**
         * The button text set here is the one ItemClickListener treats as cancel; the texts set by
         * these three view methods double as the click state, so any change must be matched there.
         */
        final void setViewDownloading(ViewHolder holder, String percentString) {
            holder.progressText.setText("\u6b63\u5728\u4e0b\u8f7d..." + percentString + "%");
            holder.btChange.setText("\u53d6\u6d88");
            holder.btChange
                    .setBackgroundResource(R.drawable.widget_help_use_bg);
            holder.btChange.setTextColor(Color.parseColor("#666666"));
            holder.downloadLayout.setVisibility(View.VISIBLE);
            holder.btChange.setVisibility(View.VISIBLE);
            holder.useLayout.setVisibility(View.GONE);
        }

        private void setViewDownloaded(ViewHolder holder) {
            // This text is what ItemClickListener matches to call useVoice.
            holder.btChange.setText("\u514d\u8d39\u4f7f\u7528");
            holder.btChange
                    .setBackgroundResource(R.drawable.skin_free_use_button_selector);
            holder.btChange.setTextColor(Color.parseColor("#ffffff"));
            holder.downloadLayout.setVisibility(View.GONE);
            holder.useLayout.setVisibility(View.GONE);
            holder.btChange.setVisibility(View.VISIBLE);
        }

        final void setViewUnDownloaded(ViewHolder holder) {
            holder.useLayout.setVisibility(View.GONE);
            holder.downloadLayout.setVisibility(View.GONE);
            // This text is what ItemClickListener matches to start a download.
            holder.btChange.setText("\u4e0b\u8f7d");
            holder.btChange.setTextColor(getResources().getColor(R.color.white));
            holder.btChange
                    .setBackgroundResource(R.drawable.skin_free_use_button_selector);
            holder.btChange.setVisibility(View.VISIBLE);
        }

        /**
         * callback and callbackPosition let a recycled holder tell whether its callback belongs to
         * the row it now shows; -1 means it has none.
         */
        class ViewHolder {
            ImageView imgView = null;
            RelativeLayout downloadLayout = null;
            TextView progressText = null;
            TextView name = null;
            Button btChange = null;
            RelativeLayout useLayout = null;
            ImageView btAudio = null;
            DownloadCallback callback = null;
            int callbackPosition = -1;
        }
    }

    /**
     * True only when cal is non-null and falls on the same year and day of year as now, both read
     * in the default time zone.
     */
    private boolean isThisDay(Calendar cal) {
        Calendar cal1 = Calendar.getInstance();
        return cal != null && cal.get(Calendar.YEAR) == cal1.get(Calendar.YEAR)
                && cal.get(Calendar.DAY_OF_YEAR) == cal1
                        .get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.voice_help_back:
            finish();
            // Called right after finish() so the exit uses the slide-out animation instead of the
            // default.
            overridePendingTransition(R.anim.keep_position,
                    R.anim.slide_out_bottom);
            break;

        default:
            break;
        }
    }

    /**
     * Holds the row position captured at bind time and reads the item from mData on each tap.
     */
    class ItemAudioOnClickListener implements View.OnClickListener {

        int position;

        public ItemAudioOnClickListener(int position) {
            this.position = position;
        }

        /**
         * Plays only if at least two forecast days exist and either of the first two falls on
         * today. Day times are in seconds and are multiplied by 1000, so a value of 86400 becomes
         * 86,400,000 ms.
         */
        private void playVoice() {
            try {
                if (mInfo == null || mInfo.getDays7().size() < 2) {
                    showToast("\u7f51\u7edc\u8fde\u63a5\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u91cd\u8bd5");
                    return;
                }

                long firstTime = Long.parseLong(mInfo.getDays7().get(0)
                        .getTime()) * 1000;
                long secondTime = Long.parseLong(mInfo.getDays7().get(1)
                        .getTime()) * 1000;
                Calendar firstCal = Calendar.getInstance();
                firstCal.setTimeInMillis(firstTime);

                Calendar secondCal = Calendar.getInstance();
                secondCal.setTimeInMillis(secondTime);

                if (!isThisDay(firstCal) && !isThisDay(secondCal)) {
                    showToast("\u6570\u636e\u8fc7\u671f\uff0c\u8bf7\u8fde\u7f51\u5237\u65b0");
                    return;
                }

                // The item with id "1" counts as present without a file (see isVoiceResExist), so
                // it is the one that needs a network connection here.
                if (mData.get(position).getId().equals("1")
                        && !NetStateUtils.isHttpConnected(mContext)) {
                    showToast("\u8bf7\u8fde\u63a5\u7f51\u7edc");
                    return;
                }
                mHelper.startVoiceSync();
                int ret = mHelper.playWithVoice(mInfo, false, mData.get(
                        position).getId());
                // Only a result of 1 is treated as started; the position is recorded and a
                // debounced refresh begins the speaker animation.
                if (ret == 1) {
                    mCurrentPlayPosition = position;
                    delayNotify();
                }

            } catch (Exception e) {
                // Any exception, such as a malformed time string or a null day list, ends the
                // attempt without a message.
                return;
            }
        }

        @Override
        public void onClick(View v) {
            if (position == 0) {
                Statistics.onEvent(mContext, "\u5b98\u65b9\u8bed\u97f3_\u5587\u53ed_\u70b9\u51fb");
                Log.e("VoiceHelp", "\u5b98\u65b9\u8bed\u97f3_\u5587\u53ed_\u70b9\u51fb");
            } else {
                Statistics.onEvent(mContext, "\u5929\u6c14\u59b9_\u5587\u53ed_\u70b9\u51fb");
                Log.e("VoiceHelp", "\u5929\u6c14\u59b9_\u5587\u53ed_\u70b9\u51fb");
            }
            boolean playing = mHelper.isPlaying();

            // A second tap on the playing row stops it. The position is cleared first so the
            // refresh 200 ms later draws the static speaker.
            if (playing && mCurrentPlayPosition == position) {
                mCurrentPlayPosition = -1;
                delayNotify();

                mHelper.forceStop();
            } else {
                // Any other playback is stopped before this row is handled, so only one preview
                // plays at a time.
                mHelper.forceStop();
                if (isVoiceResExist(position)) {
                    playVoice();
                    // The list is reloaded after playing so the redraw picks up any state mHelper
                    // changed.
                    mData = mHelper.getVoiceList();
                    notifyToRefresh();
                } else if (DOWNLOADING.equals(mData.get(position)
                        .getDownloadState())) {
                    showToast("\u6b63\u5728\u4e0b\u8f7d\uff0c\u8bf7\u7a0d\u5019...");
                } // 未下载
                else {
                    mData = mHelper.getVoiceList();
                    notifyToRefresh();
                    // When isVoiceDataReady reports true even though no voice file was found, a
                    // toast is shown and VoiceBroadcaster.preCheck runs on the thread pool instead
                    // of the UI thread; otherwise the download dialog is offered.
                    VoiceItem item = mData.get(position);
                    // 数据未全部就绪
                    if (VoiceBroadcaster.isVoiceDataReady(item.getName(),
                            item.getId())) {
                        showToast("\u8bed\u97f3\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5!");
                        ThreadPoolUtil.execute(new Runnable() {

                            @Override
                            public void run() {
                                VoiceBroadcaster
                                        .preCheck(getApplicationContext());
                            }
                        });
                    } else {
                        showDownloadDialog();
                    }
                }
            }
        }

        /**
         * On confirm, Wi-Fi downloads at once, a mobile connection asks for a second confirmation,
         * and no connection shows a toast; cancel only logs an event.
         */
        private void showDownloadDialog() {
            new WeatherDialog(mContext)
                    .setTitleText("\u63d0\u793a\u4fe1\u606f")
                    .setConfirmButtonText("\u7acb\u5373\u4e0b\u8f7d")
                    .setCancelButtonText("\u53d6\u6d88")
                    .setContentText("\u4e0b\u8f7d\u7f8e\u5973\u8bed\u97f3\u5305\uff0c\u79bb\u7ebf\u542c\u5929\u6c14\u64ad\u62a5\uff01")
                    .setOnConfirmListener(
                            new WeatherDialog.OnDialogClickListener() {

                                @Override
                                public void onClick(WeatherDialog dialog) {
                                    Log.e("VoiceHelp", "\u5929\u6c14\u59b9_\u5587\u53ed\u5f39\u7a97_\u7acb\u5373\u4e0b\u8f7d");
                                    Statistics.onEvent(mContext,
                                            "\u5929\u6c14\u59b9_\u5587\u53ed\u5f39\u7a97_\u7acb\u5373\u4e0b\u8f7d");
                                    if (NetStateUtils.isWifiConnected(mContext)) {
                                        download(position);
                                    } else if (NetStateUtils
                                            .is3GConnected(mContext)) {
                                        WeatherDialog normalDialog = WeatherDialog
                                                .getNormalDialog(
                                                        mContext,
                                                        "\u6d41\u91cf\u63d0\u9192",
                                                        "\u4e0b\u8f7d\u5c06\u4ea7\u751f\u6d41\u91cf\uff0c\u662f\u5426\u7ee7\u7eed\uff1f",
                                                        "\u7ee7\u7eed",
                                                        "\u53d6\u6d88",
                                                        new WeatherDialog.OnDialogClickListener() {

                                                            @Override
                                                            public void onClick(
                                                                    WeatherDialog dialog) {
                                                                download(position);
                                                            }
                                                        });
                                        normalDialog.setContentGravity(Gravity
                                                .CENTER);
                                        normalDialog.show();
                                    } else {
                                        showToast("\u8bf7\u8fde\u63a5\u7f51\u7edc");
                                    }
                                }
                            })
                    .setOnCancelListener(
                            new WeatherDialog.OnDialogClickListener() {

                                @Override
                                public void onClick(WeatherDialog dialog) {
                                    Log.e("VoiceHelp", "\u5929\u6c14\u59b9_\u5587\u53ed\u5f39\u7a97_\u4ee5\u540e\u518d\u8bf4");
                                    Statistics.onEvent(mContext,
                                            "\u5929\u6c14\u59b9_\u5587\u53ed\u5f39\u7a97_\u4ee5\u540e\u518d\u8bf4");
                                }
                            }).show();
        }

    }

    @Override
    protected void onStop() {
        if (mReceiver != null) {
            // Mirrors the registration in onStart so the receiver is unregistered once per visible
            // period.
            unregisterReceiver(mReceiver);
        }
        super.onStop();
    }

    /**
     * Id "1" counts as present without checking files; every other item needs its file reported by
     * VoiceBroadcaster.hasVoiceFile.
     */
    private boolean isVoiceResExist(int position) {
        VoiceItem item = mData.get(position);
        return "1".equals(item.getId()) ? true : VoiceBroadcaster
                .hasVoiceFile(item.getName(), item.getId());
    }

    /**
     * Chooses its action from the button's current text, which setViewUnDownloaded,
     * setViewDownloaded and setViewDownloading set; the literals here must stay identical to
     * those.
     */
    class ItemClickListener implements View.OnClickListener {

        int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            TextView btn = (TextView) v;
            if ("\u4e0b\u8f7d".equals("" + btn.getText())) {
                Log.e("VoiceHelp", "\u5929\u6c14\u59b9_\u4e0b\u8f7d\u6309\u94ae_\u70b9\u51fb");
                Statistics.onEvent(mContext, "\u5929\u6c14\u59b9_\u4e0b\u8f7d\u6309\u94ae_\u70b9\u51fb");

                if (NetStateUtils.isWifiConnected(mContext)) {
                    download(position);
                } else if (NetStateUtils.is3GConnected(mContext)) {
                    WeatherDialog normalDialog = WeatherDialog.getNormalDialog(
                            mContext, "\u6d41\u91cf\u63d0\u9192",
                            "\u4e0b\u8f7d\u5c06\u4ea7\u751f\u6d41\u91cf\uff0c\u662f\u5426\u7ee7\u7eed\uff1f",
                            "\u7ee7\u7eed", "\u53d6\u6d88",
                            new WeatherDialog.OnDialogClickListener() {

                                @Override
                                public void onClick(WeatherDialog dialog) {
                                    download(position);
                                }
                            });
                    normalDialog.setContentGravity(Gravity.CENTER);
                    normalDialog.show();
                } else {
                    showToast("\u8bf7\u8fde\u63a5\u7f51\u7edc");
                }
            } else if ("\u514d\u8d39\u4f7f\u7528".equals("" + btn.getText())) {
                useVoice(mData.get(position));
            } else if ("\u53d6\u6d88".equals("" + btn.getText())) {
                // Cancel acts only while the item is still in the downloading state. Listeners are
                // cleared before each cancel so the row callback gets no further events, and both
                // the voice task and the city zip task are cancelled.
                if (DOWNLOADING.equals(mData.get(position).getDownloadState())) {
                    showToast("\u53d6\u6d88\u4e0b\u8f7d");
                    DownloadTask task = DownloadManager.getInstance().getTask(
                            mData.get(position).getUrl());
                    if (task != null) {
                        task.clearListener();
                        task.cancel();
                    }
                    task = DownloadManager.getInstance().getTask(
                            "http://app.weather.example/daohang/bobao/citys_res.zip");
                    if (task != null) {
                        task.clearListener();
                        task.cancel();
                    }
                    // The item is reset to not downloaded with percent "0" so the redraw shows the
                    // download button again.
                    mData.get(position).setDownloadState(UNDOWNLOAD);
                    mData.get(position).setDownload_percent(ITEM_DOWNLOAD_PERCENT);
                    notifyToRefresh();
                }
            }
        }
    }

    /**
     * Queues the city package first when it is missing, then the voice zip under
     * "/voicefile/<name>__<id>", and marks the item as downloading so the next bind attaches a
     * progress callback.
     */
    public void download(int position) {
        PreferenceHelper.getInstance(getApplicationContext()).putInt(
                DOWNLOAD_POSITION, position);
        VoiceItem item = mData.get(position);

        try {
            // The flag is cleared before any task is queued.
            DownloadFlags.isDownloading = false;
            // 城市资源包未就绪时一并下载
            if (!VoiceBroadcaster.isCityDataReady()) {
                DownloadManager.getInstance().addTask(
                        getApplicationContext(),
                        "http://app.weather.example/daohang/bobao/citys_res.zip",
                        "/voicefile/city.zip");
            }
            String url = item.getUrl();
            if (!VoiceBroadcaster.isVoiceFileExist(item.getName(), item.getId())) {
                DownloadManager.getInstance().addTask(getApplicationContext(),
                        url, "/voicefile/" + item.getName() +"__"+ item.getId());
            }

            // The item is marked as downloading only when no voice file is present, so an already
            // downloaded pack keeps its state.
            if (!VoiceBroadcaster.hasVoiceFile(item.getName(), item.getId())) {
                item.setDownloadState(DOWNLOADING);
                notifyToRefresh();
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, which can leave the item in its previous state.
            e.printStackTrace();
        }
    }

    /**
     * Stores the item's id under "broadcase_voice" and marks every item with the same id "yes" and
     * all others "no", so with distinct ids exactly one row shows the in-use view.
     */
    public void useVoice(VoiceItem item) {
        PreferenceHelper.getInstance(getApplicationContext()).putString2(
                "broadcase_voice", item.getId());
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getId().equals(item.getId())) {
                mData.get(i).setIsInuse("yes");
            } else {
                mData.get(i).setIsInuse("no");
            }
        }
        notifyToRefresh();
    }

    /**
     * Reacts to the two actions added in registerReceiver with a debounced refresh; once mHelper
     * stops playing, the redraw replaces the speaker animation even though mCurrentPlayPosition is
     * not cleared here.
     */
    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("audio_finish".equals(action)
                    || "audio_error".equals(action)) {
                delayNotify();
            }
        }
    }
}
