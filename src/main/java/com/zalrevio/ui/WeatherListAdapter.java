/*
 * Feeds a ListView with a mixed list of rows: daily forecast rows, one area footer with air
 * quality, life index and weather-video controls, a native ad slot, and an information-flow
 * section made of a title, single- or three-picture news rows and an error or loading row. Callers
 * fill the shared items list through the add methods. getItemViewType maps each entry's class to
 * one of seven layouts, and getView inflates or recycles a holder for that layout before the
 * matching bind method fills it. The footer also drives video playback: it checks whether the
 * Vitamio library is initialized, shows download progress or a play button through the downloader
 * listener, and gates playback on network type with confirmation dialogs. Statistics events are
 * sent for page impressions and clicks.
 */
package com.zalrevio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.image.cache.ImageCache;
import com.pelvivia.log.Statistics;
import com.zalrevio.R;
import com.zalrevio.activity.NewMainActivity;
import com.zalrevio.activity.WeatherVideoActivity;
import com.zalrevio.activity.XinxiliuDetailActivity;
import com.zalrevio.advertise.news.NewsFlowAdView;
import com.zalrevio.bean.AdInfo;
import com.zalrevio.bean.Aqi;
import com.zalrevio.bean.AqiRecommend;
import com.zalrevio.bean.AreaWeatherInfo;
import com.zalrevio.bean.BaseArea;
import com.zalrevio.bean.ErrorInfo;
import com.zalrevio.bean.InformationFlowDetail;
import com.zalrevio.bean.InformationFlowTitleInfo;
import com.zalrevio.bean.OneDayWeather;
import com.zalrevio.bean.Video;
import com.zalrevio.callback.LifeIndexPresenter;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.http.NetStateUtils;
import com.zalrevio.informationflow.InformationFlowCache;
import com.zalrevio.plugin.DLLDownloader;
import com.zalrevio.tools.DensityUtils;
import com.zalrevio.tools.PreferenceHelper;
import com.zalrevio.tools.SystemUtils;
import com.zalrevio.video.VideoPlugin;
import com.zalrevio.view.PanelView;
import com.zalrevio.view.WeatherDialog;
import com.zalrevio.voice.VoiceBroadcaster;

import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class WeatherListAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Rows in display order; the class of each entry decides its view type, so anything added must
	 * be one of the types getItemViewType recognizes.
	 */
	ArrayList<Object> items = new ArrayList<Object>();
	Context context;
	/**
	 * Size of the last list passed to addDayList, including entries that isValid later drops;
	 * bindDayClick uses it to pick the row that gets the bottom spacer.
	 */
	int itemCount;
	/**
	 * Presenter for the footer's life-index block; it is created only when the footer view is
	 * inflated, and updateTip reuses it for the lunar date.
	 */
	private LifeIndexPresenter footerHelper;
	/**
	 * Set together with the day list; when non-null, the first two rows become clickable.
	 */
	AreaWeatherInfo.HourDataDetail hourData;
	
	/**
	 * Time of the last click accepted by isRecentlyClicked, in epoch milliseconds.
	 */
	private long lastClickTime;
	/**
	 * These four views are looked up only when the footer is inflated while the player library is
	 * not yet initialized, so they may stay null; showDownloading and showPlayButton check each
	 * one.
	 */
	View pluginLayout;
	TextView pluginProgressText;
	ImageView videoIconView;
	ImageView videoPlayView;
	
	/**
	 * Starts as an empty set and is replaced only by a non-null cached set, so it is never null.
	 */
	HashSet<Integer> selectedIds = new HashSet<Integer>();
	
	/**
	 * Created on the thread that constructs the adapter and bound to that thread's looper, so
	 * posted toast tasks run there.
	 */
	protected Handler handler = new Handler();
	protected Toast toast;
	
	/**
	 * Stores the context and area, then adopts the cached selected ids when loadSelectedIds
	 * returns a set.
	 */
	public WeatherListAdapter(Context context, BaseArea area) {
		this.context = context;
		this.area = area;
		InformationFlowCache cache = InformationFlowCache.getInstance();
		HashSet<Integer> ids = cache.loadSelectedIds(this.context);
		if (ids != null) {
			selectedIds = ids;
		}
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Observable's unregister rejects a null observer with an exception, so null is ignored
		// here instead of being passed up.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	private BaseArea area;
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so they are not stable when items change.
		return position;
	}

	/**
	 * The count must exceed every value getItemViewType can return (0 to 6), because ListView
	 * keeps one recycle pool per type.
	 */
	private final int VIEW_TYPE_COUNT = 7;
	private final int VIEW_TYPE_DAY = 0;
	private final int VIEW_TYPE_AREA = 1;
	private final int VIEW_TYPE_AD = 2;
	private final int VIEW_TYPE_TITLE = 3;
	private final int VIEW_TYPE_PICTURE = 4;
	private final int VIEW_TYPE_THREE_PICTURE = 5;
	private final int VIEW_TYPE_ERROR = 6;
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Types are tested in this order, and an entry matching none falls back to the day layout.
		// InformationFlowDetail splits in two: a detail with pic1 and pic2 set but pic3 empty maps
		// to VIEW_TYPE_PICTURE.
		Object obj = items.get(position);
		if (obj instanceof OneDayWeather) {
			return VIEW_TYPE_DAY;
		} else if (obj instanceof AreaWeatherInfo) {
			return VIEW_TYPE_AREA;
		} else if (obj instanceof AdInfo) {
			return VIEW_TYPE_AD;
		} else if (obj instanceof InformationFlowTitleInfo){
			return VIEW_TYPE_TITLE;
		} else if (obj instanceof InformationFlowDetail) {
			InformationFlowDetail information = (InformationFlowDetail)obj;
			if (hasThreePictures(information)) {
				return VIEW_TYPE_THREE_PICTURE;
			} else {
				return VIEW_TYPE_PICTURE;
			}
		} else if (obj instanceof ErrorInfo) {
			return VIEW_TYPE_ERROR;
		}
		return VIEW_TYPE_DAY;
	}
	
	/**
	 * True only when all three picture URLs are non-empty; a null entry counts as false.
	 */
	private boolean hasThreePictures(InformationFlowDetail data) {
		if (data != null && !TextUtils.isEmpty(data.getPic1()) && !TextUtils.isEmpty(data.getPic2()) && !TextUtils.isEmpty(data.getPic3())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Works in three passes. First it either inflates a layout and stores its child views in a
	 * holder set as the tag, or takes the holder back from a recycled view. Then it binds the
	 * entry. Recycled views always come from the same type's pool, so the tag cast matches
	 * viewType.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		DayViewHolder dayHolder = null;
		PictureViewHolder pictureHolder = null;
		ThreePictureViewHolder threePictureHolder = null;
		AreaViewHolder areaHolder = null;
		AdViewHolder adHolder = null;
		TitleViewHolder titleHolder = null;
		ErrorViewHolder errorHolder = null;
		
		if (convertView == null) {
			switch (viewType) {
			case VIEW_TYPE_DAY:
				dayHolder = new DayViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.w15item, parent, false);
				dayHolder.rootView = convertView;
				dayHolder.timeText = (TextView) convertView
						.findViewById(R.id.w15d_time1);
				dayHolder.weatherText = (TextView) convertView
						.findViewById(R.id.w15d_weather1);
				dayHolder.tempText = (TextView) convertView
						.findViewById(R.id.w15d_temp1);
				dayHolder.weatherIcon = (ImageView) convertView
						.findViewById(R.id.w15_img_array_today);
				dayHolder.rightArray = (RelativeLayout) convertView
						.findViewById(R.id.w15_right_array1);
				dayHolder.bottomEmptyView = convertView.findViewById(R.id.bottom_empty_view);
				convertView.setTag(dayHolder);
				break;
			case VIEW_TYPE_AREA:
				final AreaWeatherInfo info = (AreaWeatherInfo) items
						.get(position);
				areaHolder = new AreaViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.main_merge_footer, parent, false);
				areaHolder.rootView = convertView;
				areaHolder.emptyView = convertView.findViewById(R.id.empty_view);
				
				areaHolder.splitVideo = convertView.findViewById(R.id.splid_video);
				areaHolder.videoLayout = convertView
						.findViewById(R.id.layout_video);
				areaHolder.videoIntroLayout = convertView.findViewById(R.id.video_intro_layout);
				areaHolder.videoIntroDetail = (TextView) convertView
						.findViewById(R.id.video_intro_detail);
				areaHolder.videoIntroLayout.setOnClickListener(this);
				// Below API 14 the video block is hidden; showSplitVideo uses the same threshold.
				if (Build.VERSION.SDK_INT < 14) {
					areaHolder.videoLayout.setVisibility(View.GONE);
				}
				
				// The plugin views are captured into adapter fields only here, at inflation. If
				// the library is already initialized they stay null and later plugin UI calls do
				// nothing.
				if (!Vitamio.isInitialized(context)) {
					pluginLayout = convertView.findViewById(R.id.plugin_download_layout);
					pluginProgressText = (TextView) convertView.findViewById(R.id.plugin_loading_progress_text);
					videoIconView = (ImageView) convertView.findViewById(R.id.video_icon_iv);
					videoPlayView = (ImageView) convertView.findViewById(R.id.video_play_iv);
				}

				areaHolder.aqiLayout = convertView
						.findViewById(R.id.layout_aqi);
				areaHolder.splitAqi = convertView.findViewById(R.id.splid_aqi);
				areaHolder.aqiDetailBtn = convertView
						.findViewById(R.id.aqi_detail_btn);
				areaHolder.aqiDetailScale = (PanelView) convertView
						.findViewById(R.id.aqi_detail_scale);
				areaHolder.aqiSuggestTip = (TextView) convertView
						.findViewById(R.id.aqi_suggest_tip);

				convertView.setTag(areaHolder);
				
				// Only one footer presenter is kept. The previous one has its indexes cleared
				// before a new one is built for the freshly inflated view, and a recycled footer
				// keeps its existing presenter.
				if (footerHelper != null) {
					footerHelper.clearIndexes();
				}
				footerHelper = new LifeIndexPresenter(areaHolder.rootView, info, context, true, area);

				break;
			case VIEW_TYPE_PICTURE:
				pictureHolder = new PictureViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.information_flow_a_picture, parent, false);
				pictureHolder.rootLayout = (LinearLayout)convertView;
				pictureHolder.titleText = (TextView)convertView.findViewById(R.id.a_picture_title);
				pictureHolder.msgText = (TextView)convertView.findViewById(R.id.a_picture_msg);
				pictureHolder.iconView = (ImageView)convertView.findViewById(R.id.a_picture_icon);
				convertView.setTag(pictureHolder);
				break;
			case VIEW_TYPE_THREE_PICTURE:
				threePictureHolder = new ThreePictureViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.information_flow_three_picture, parent, false);
				threePictureHolder.rootLayout = (LinearLayout)convertView;
				threePictureHolder.titleText = (TextView)convertView.findViewById(R.id.three_picture_title);
				threePictureHolder.msgText = (TextView)convertView.findViewById(R.id.three_picture_msg);
				threePictureHolder.icon1 = (ImageView)convertView.findViewById(R.id.three_picture_icon_1);
				threePictureHolder.icon2 = (ImageView)convertView.findViewById(R.id.three_picture_icon_2);
				threePictureHolder.icon3 = (ImageView)convertView.findViewById(R.id.three_picture_icon_3);
				convertView.setTag(threePictureHolder);
				break;
			case VIEW_TYPE_AD:
				adHolder = new AdViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_adview, parent, false);
				adHolder.adContainer = (FrameLayout) convertView
						.findViewById(R.id.layout_adview);
				convertView.setTag(adHolder);
				break;
			case VIEW_TYPE_TITLE:
				titleHolder = new TitleViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.information_flow_title, parent, false);
				titleHolder.titleText = (TextView)convertView.findViewById(R.id.information_flow_title);
				convertView.setTag(titleHolder);
				break;
			case VIEW_TYPE_ERROR:
				errorHolder = new ErrorViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.information_flow_error, parent, false);
				errorHolder.iconView = (ImageView)convertView.findViewById(R.id.information_flow_error_iv);
				errorHolder.titleText = (TextView)convertView.findViewById(R.id.information_flow_error_tv);
				errorHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.progress);
				convertView.setTag(errorHolder);
				break;
			}
		} else {
			switch (viewType) {
			case VIEW_TYPE_DAY:
				dayHolder = (DayViewHolder) convertView.getTag();
				break;
			case VIEW_TYPE_AREA:
				final AreaWeatherInfo info = (AreaWeatherInfo) items
						.get(position);
				areaHolder = (AreaViewHolder) convertView.getTag();
				break;
			case VIEW_TYPE_PICTURE:
				pictureHolder = (PictureViewHolder) convertView.getTag();
				break;
			case VIEW_TYPE_THREE_PICTURE:
				threePictureHolder = (ThreePictureViewHolder) convertView.getTag();
				break;
			case VIEW_TYPE_AD:
				adHolder = (AdViewHolder) convertView.getTag();
				break;
			case VIEW_TYPE_TITLE:
				titleHolder = (TitleViewHolder) convertView.getTag();
				break;
			case VIEW_TYPE_ERROR:
				errorHolder = (ErrorViewHolder) convertView.getTag();
				break;
			}
		}
		
		switch (viewType) {
		case VIEW_TYPE_DAY:
			bindDayItem(dayHolder, (OneDayWeather) items.get(position), position);
			bindDayClick(position, dayHolder);
			break;
		case VIEW_TYPE_AREA:
			final AreaWeatherInfo info = (AreaWeatherInfo) items
					.get(position);
			bindAqiInfo(areaHolder, info);
			// Every footer bind refreshes the lunar line through footerHelper, then either resumes
			// the plugin download state or shows the play button.
			updateTip();

			showSplitVideo(areaHolder);
			bindVideoIntro(areaHolder, info);
			if (!Vitamio.isInitialized(context)) {
				downloadPlugin();
			} else {
				showPlayButton();
			}
			
			break;
		case VIEW_TYPE_PICTURE:
			bindPictureItem(pictureHolder, position, (InformationFlowDetail)items.get(position));
			break;
		case VIEW_TYPE_THREE_PICTURE:
			bindThreePictureItem(threePictureHolder, position, (InformationFlowDetail)items.get(position));
			break;
		case VIEW_TYPE_AD:
			// Ad rows request a scheduled fetch every time they are bound.
			bindAdView(adHolder.adContainer, true);
			break;
		case VIEW_TYPE_ERROR:
			bindErrorItem(errorHolder, (ErrorInfo)items.get(position));
			break;
		default:
			break;
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Each holder caches the child views of one layout in the root view's tag, so a rebind does
	 * not repeat the findViewById lookups.
	 */
	class DayViewHolder {
		View rootView = null;
		TextView timeText = null;
		TextView weatherText = null;
		TextView tempText = null;
		ImageView weatherIcon = null;
		RelativeLayout rightArray = null;
		View bottomEmptyView;
	}
	
	class AreaViewHolder {
		View rootView;

		View emptyView;	
		
		View splitVideo;
		View videoLayout;
		View videoIntroLayout;
		TextView videoIntroDetail;

		View aqiLayout;
		View splitAqi;
		View aqiDetailBtn;
		PanelView aqiDetailScale;
		TextView aqiSuggestTip;
	}
	
	class AdViewHolder {
		FrameLayout adContainer;
	}
	
	class TitleViewHolder {
		TextView titleText;
	}
	
	class PictureViewHolder {
		LinearLayout rootLayout;
		TextView titleText;
		TextView msgText;
		ImageView iconView;
	}
	
	class ThreePictureViewHolder {
		LinearLayout rootLayout;
		TextView titleText;
		TextView msgText;
		ImageView icon1;
		ImageView icon2;
		ImageView icon3;
	}
	
	class ErrorViewHolder {
		ImageView iconView;
		TextView titleText;
		ProgressBar progressBar;
	}
	
	private void bindPictureItem(PictureViewHolder holder, int position, final InformationFlowDetail data) {
		if (holder == null || data == null) {
			return;
		}
		
		// Entries with id -1 carry a native response, and its impression is recorded against the
		// row every time the row is bound.
		if (data.getId() == -1) {
			if (data.getNativeResponse() != null && holder.rootLayout != null) {
				data.getNativeResponse().recordImpression(holder.rootLayout);
			}
		}
		/**
		 * 资讯流页数统计
		 */
		switch (data.getPage()) {
		// Pages 1 to 4 are each reported once per adapter: the flag starts true and is cleared on
		// the first report. bindThreePictureItem shares the flags, so either layout may send the
		// event. Other page numbers are never reported.
		case 1:
			if (page1Reported) {
				page1Reported = false;
				Statistics.onEvent(context, "资讯_展示" + data.getPage() + "次");
			}
			break;
		case 2:
			if (page2Reported) {
				page2Reported = false;
				Statistics.onEvent(context, "资讯_展示" + data.getPage() + "次");
			}
			break;
		case 3:
			if (page3Reported) {
				page3Reported = false;
				Statistics.onEvent(context, "资讯_展示" + data.getPage() + "次");
			}
			break;
		case 4:
			if (page4Reported) {
				page4Reported = false;
				Statistics.onEvent(context, "资讯_展示" + data.getPage() + "次");
			}
			break;
		}
		
		// The listener is replaced on every bind because the row may have been recycled from
		// another entry.
		holder.rootLayout.setOnClickListener(new InformationFlowItemClickListener(this, data, holder));
		
		// Both branches set a color, so a recycled row never keeps the previous entry's selected
		// color.
		if (data.isSelected()) {
			holder.titleText.setTextColor(context.getResources().getColor(R.color.infomationflow_item_selected));
		} else {
			holder.titleText.setTextColor(context.getResources().getColor(R.color.white_text_color));
		}
		
		holder.titleText.setText(data.getNewsTitle());
		holder.msgText.setText(data.getAuthorName());
		// This layout shows only pic1, with the information-flow drawable passed as the
		// placeholder.
		ImageCache.getInstance(context, context.getString(R.string.cache_dir)).display(data.getPic1(), R.drawable.ic_information_flow, holder.iconView);
	}
	
	/**
	 * Impression flags for pages 1 to 4; true means that page's event has not been sent yet.
	 */
	private boolean page1Reported = true, page2Reported = true, page3Reported = true, page4Reported = true;
	
	/**
	 * Shows a centered continue/cancel dialog with the given tip. It returns without a dialog when
	 * the context, entry or tip is missing, and the listener receives the entry, view and
	 * position.
	 */
	void showConfirmDialog(Context context, View v, InformationFlowDetail data, String tip, int position) {
		if (context == null || data == null || TextUtils.isEmpty(tip)) {
			return;
		}
		
		WeatherDialog dialog = WeatherDialog.getNormalDialog(
				context,
				"提示信息", 
				tip,
				"继续", "取消",
				new InformationFlowDialogClickListener(this, data, v, position));
		
		dialog.setContentGravity(Gravity.CENTER);
		dialog.show();
	}
	
	private void bindThreePictureItem(ThreePictureViewHolder holder, int position, final InformationFlowDetail data) {
		if (holder == null || data == null) {
			return;
		}
		// Same once-per-page impression reporting as bindPictureItem, using the same flags.
		switch (data.getPage()) {
		case 1:
			if (page1Reported) {
				page1Reported = false;
				Statistics.onEvent(context, "资讯_展示" + data.getPage() + "次");
			}
			break;
		case 2:
			if (page2Reported) {
				page2Reported = false;
				Statistics.onEvent(context, "资讯_展示" + data.getPage() + "次");
			}
			break;
		case 3:
			if (page3Reported) {
				page3Reported = false;
				Statistics.onEvent(context, "资讯_展示" + data.getPage() + "次");
			}
			break;
		case 4:
			if (page4Reported) {
				page4Reported = false;
				Statistics.onEvent(context, "资讯_展示" + data.getPage() + "次");
			}
			break;
		}
		holder.rootLayout.setOnClickListener(new InfoFlowItemClickListener(this, data, holder));
		
		if (data.isSelected()) {
			holder.titleText.setTextColor(context.getResources().getColor(R.color.infomationflow_item_selected));
		} else {
			holder.titleText.setTextColor(context.getResources().getColor(R.color.white_text_color));
		}
		
		holder.titleText.setText(data.getNewsTitle());
		holder.msgText.setText(data.getAuthorName());
		// Each icon loads its own picture URL; getItemViewType sends an entry here only when all
		// three are non-empty.
		ImageCache.getInstance(context, context.getString(R.string.cache_dir)).display(data.getPic1(), R.drawable.ic_information_flow, holder.icon1);
		ImageCache.getInstance(context, context.getString(R.string.cache_dir)).display(data.getPic2(), R.drawable.ic_information_flow, holder.icon2);
		ImageCache.getInstance(context, context.getString(R.string.cache_dir)).display(data.getPic3(), R.drawable.ic_information_flow, holder.icon3);
	}
	
	private void bindErrorItem(ErrorViewHolder holder, ErrorInfo data) {
		if (holder != null && data != null) {
			// An icon id of -1 marks the loading state: the icon is hidden and the progress bar
			// shown. Any other id is displayed as the icon resource.
			if (data.getIconId() == -1) {
				holder.iconView.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
			} else {
				holder.iconView.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.iconView.setImageResource(data.getIconId());
			}
			holder.titleText.setText(data.getErrorStr());
		}
	}
	
	private void checkDetail(InformationFlowDetail data) {
		if (context == null) {
			return;
		}
		if (data == null) {
		}
	}
	
	/**
	 * Sends three click statistics, one named with the entry's page, then opens the detail
	 * activity with the entry's URL, a fixed title, empty data and sharing turned off.
	 */
	void openDetail(InformationFlowDetail data) {
		if (context == null || data == null) {
			return;
		}
		
		Statistics.onEvent(context, "资讯_page" + data.getPage() + "点击");
		Statistics.onEvent(context,	"资讯_总点击次数");
		Statistics.onEvent(context, "资讯_讯飞信息流点击");
		
		Intent intent = new Intent(context, XinxiliuDetailActivity.class);
		intent.putExtra("URL", data.getUrl());
		intent.putExtra("Title", "今日热点");
		intent.putExtra("Data", "");
		intent.putExtra("ShowShare", false);
		context.startActivity(intent);
	}

	/**
	 * Only makes the divider visible on API 14 and up; it never hides it.
	 */
	private void showSplitVideo(AreaViewHolder areaHolder) {
		if (Build.VERSION.SDK_INT >= 14) {
			if (areaHolder.splitVideo != null) {
				areaHolder.splitVideo.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Obtained on the first footer bind while the library is uninitialized and null until then,
	 * which makes checkPlugin a no-op.
	 */
	protected DLLDownloader downloader;
	/**
	 * Reconfigures the shared downloader with the plugin descriptor, URL and archive name on every
	 * footer bind and registers this adapter's listener. It then shows the progress overlay if a
	 * download is already running, or the play button otherwise.
	 */
	private void downloadPlugin() {
		downloader = DLLDownloader.getInstance(context);
		downloader.setPluginPath("dynamic_link_library_default.json",
				"http://plugins.example/daohang/video/vitamio.zip", "vitamio.zip");
		downloader.setOnPluginListener(pluginListener);
		boolean isDownloading = downloader.isDownloading();
		if (isDownloading) {
			showDownloading();
		} else {
			showPlayButton();
		}
	}
	
	/**
	 * Starts the plugin check only when a downloader exists and no download is in progress, so
	 * repeated calls do not disturb a running download.
	 */
	public void checkPlugin() {
		if (downloader == null) {
			return;
		}
		if (!isDownloading()) {
			downloader.checkePlugin();
		}
	}

	/**
	 * Progress state: the overlay and progress text are shown, the play icon is hidden, and the
	 * overlay gets the video background color. showPlayButton is the exact reverse.
	 */
	final void showDownloading() {
		if (pluginLayout != null) {
			pluginLayout.setVisibility(View.VISIBLE);
		}
		if (videoPlayView != null) {
			videoPlayView.setVisibility(View.GONE);
		}
		if (pluginProgressText != null) {
			pluginProgressText.setVisibility(View.VISIBLE);
		}
		
		if (context != null && pluginLayout != null) {
			pluginLayout.setBackgroundColor(context.getResources().getColor(
					R.color.video_play_bg));
		}
	}

	final void showPlayButton() {
		if (pluginLayout != null) {
			pluginLayout.setVisibility(View.GONE);
		}
		if (pluginProgressText != null) {
			pluginProgressText.setVisibility(View.GONE);
		}
		if (videoPlayView != null) {
			videoPlayView.setVisibility(View.VISIBLE);
		}
		
		if (context != null && pluginLayout != null) {
			pluginLayout.setBackgroundColor(context.getResources().getColor(
					R.color.translucent_background));
		}
	}

	/**
	 * Created at field initialization, so it holds this adapter from construction on.
	 */
	private DLLDownloader.OnPluginListener pluginListener = new PluginDownloadListener(this);

	/**
	 * False when no downloader has been created yet.
	 */
	public boolean isDownloading() {
		if (downloader != null) {
			return downloader.isDownloading();
		}
		return false;
	}
	
	/**
	 * Installs the video plugin; VideoInstallCallback receives the outcome together with this
	 * adapter.
	 */
	public void refreshVideo() {
		VideoPlugin plugin = new VideoPlugin(context, new VideoInstallCallback(this));
		plugin.install();
	}
	
	/**
	 * Handles playback while the player library is missing. With no connection it shows a toast.
	 * On mobile data it either continues the check while a download runs or asks before a download
	 * of about 4.5 MB. On Wi-Fi it starts the check and shows progress at once.
	 */
	void prepareVideoPlayback(AreaWeatherInfo info) {
		if(context == null || info == null) {
			return;
		}
		if (!NetStateUtils.isHttpConnected(context)) {
			showToast("请连接网络");
		} else if (!NetStateUtils.isWifiConnected(context)){
			try {
				if (isDownloading()) {
					checkPlugin();
					showDownloading();
				} else {
					WeatherDialog dialog = WeatherDialog.getNormalDialog(
							context,
							"提示信息",
							"下载插件（约消耗4.5M流量）后才能播放视频，是否下载？",
							"确定", "取消",
							new ConfirmDialogListener(this));
					dialog.setContentGravity(Gravity.CENTER);
					dialog.show();
				}
			} catch (Exception e) {
				playVideo(info, true);
			} catch (Error e) {
				playVideo(info, true);
			}
		} else {
			checkPlugin();
			showDownloading();
		}
	}
	
	/**
	 * With no connection this shows a toast. Mobile data asks for confirmation through
	 * AreaDialogListener, and Wi-Fi plays at once without browse mode.
	 */
	void checkNetworkBeforePlay(AreaWeatherInfo info) {
		if(context == null || info == null) {
			return;
		}
		if (!NetStateUtils.isHttpConnected(context)) {
			showToast("请连接网络");
		} else {
			if (!NetStateUtils.isWifiConnected(context)) {
				WeatherDialog alertDialog = WeatherDialog.getNormalDialog(
						context,
						"提示信息",
						"数据网络下播放将消耗流量，是否继续？",
						"继续",
						"取消",
						new AreaDialogListener(this, info));
				alertDialog.setContentGravity(Gravity.CENTER);
				alertDialog.show();
			} else {
				playVideo(info, false);
			}
		}
	}
	
	void playVideo(AreaWeatherInfo info, boolean forceBrowse) {
		// The click is counted before any branch, so it is recorded even if no activity starts.
		Statistics.onEvent(context, "天气视频_播放视频_点击");
		String videoUrl = getVideoUrl(info);
		// The browser page is used when forced, below API 14, or when the entry has no video URL;
		// otherwise the in-app video activity plays the URL.
		if (forceBrowse || Build.VERSION.SDK_INT < 14 || TextUtils.isEmpty(videoUrl)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://wap.weather.example/html/tqbb/tqbb.htm?f=an"));
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> resolves = pm.queryIntentActivities(intent, 0);
			List<String> installedBrowses = new ArrayList<String>();
			String packageName = null;
			if (!resolves.isEmpty()) {
				for (ResolveInfo resolveInfo : resolves) {
					installedBrowses.add(resolveInfo.activityInfo.packageName);
				}
			}
			// The preferred package list is scanned in its own order, and the first one among the
			// intent's handlers is pinned. With no match the intent stays unpinned and the system
			// chooses the handler.
			String[] availableBrowses = WeatherCommon.getBrowserPackages();
			if (availableBrowses != null && availableBrowses.length > 0
					&& installedBrowses.size() > 0) {
				for (String str : availableBrowses) {
					if (installedBrowses.contains(str)) {
						packageName = str;
						break;
					}
				}
			}

			if (!TextUtils.isEmpty(packageName)) {
				intent.setPackage(packageName);
			}
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Intent intent = new Intent(context, WeatherVideoActivity.class);
				intent.putExtra("video_url", videoUrl);
				context.startActivity(intent);
				// Voice broadcasting stops only after the video activity start returns without
				// throwing.
				VoiceBroadcaster.getInstance(context).forceStop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Null when the entry or its video is missing, which sends playVideo to the browser page.
	 */
	private String getVideoUrl(AreaWeatherInfo info) {
		if (info != null && info.getVideo() != null) {
			return info.getVideo().getUrl();
		}
		return null;
	}
	
	/**
	 * Ignores the click unless the context is a NewMainActivity, because openAqiPage casts to that
	 * type.
	 */
	class AqiClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(context == null || v == null || !(context instanceof NewMainActivity)) {
				return;
			}
			
			switch (v.getId()) {
			case R.id.layout_aqi:
				Statistics.onEvent(context, "首页_空气质量_模块点击");
				openAqiPage();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The air-quality block is shown only when the AQI text is non-empty, and a non-numeric value
	 * is drawn on the scale as 0 through parseIntOrDefault. Both click listeners are reattached on
	 * every bind.
	 */
	private void bindAqiInfo(final AreaViewHolder areaHolder, AreaWeatherInfo info) {
		if (info != null) {
			Aqi aqi = info.getAqi();
			if (aqi != null) {
				String aqiNumTxt = aqi.getAQI();
				if (!TextUtils.isEmpty(aqiNumTxt)) {
					areaHolder.splitAqi.setVisibility(View.VISIBLE);
					areaHolder.splitVideo.setVisibility(View.VISIBLE);
					areaHolder.aqiLayout.setVisibility(View.VISIBLE);
					areaHolder.aqiDetailScale
							.setAqiNumText(DensityUtils.parseIntOrDefault(
									aqiNumTxt, 0));
					AqiRecommend aqiRecommend = aqi.getAqiRecommond();
					SystemUtils.bindRecommend((Activity)context, aqiRecommend,
							areaHolder.aqiSuggestTip, aqiNumTxt);
				} else {
					areaHolder.splitAqi.setVisibility(View.GONE);
					areaHolder.aqiLayout.setVisibility(View.GONE);
				}
			} else {
				areaHolder.splitAqi.setVisibility(View.GONE);
				areaHolder.aqiLayout.setVisibility(View.GONE);
			}

			areaHolder.aqiDetailBtn.setOnClickListener(new AqiEntryClickListener(this));
			areaHolder.aqiLayout.setOnClickListener(new AqiClickListener());
		}
	}
	
	/**
	 * Callers must ensure the context is a NewMainActivity; AqiClickListener checks this first.
	 */
	final void openAqiPage() {
		NewMainActivity mainActivity = (NewMainActivity) context;
		mainActivity.setLastFragmentTypeToAQI(0);
		mainActivity.changeFragment(1);
	}

	private void bindVideoIntro(final AreaViewHolder areaHolder,
			final AreaWeatherInfo info) {
		// Hidden first so a recycled footer does not keep an older description; it is shown again
		// only when the video has one.
		areaHolder.videoIntroDetail.setVisibility(View.GONE);
		if (info != null && info.getVideo() != null) {
			Video video = info.getVideo();
			if (!TextUtils.isEmpty(video.getDescribe())) {
				areaHolder.videoIntroDetail.setVisibility(View.VISIBLE);
				areaHolder.videoIntroDetail.setText(video.getDescribe());
			}
		}
		areaHolder.videoIntroLayout
				.setOnClickListener(new VitamioClickListener(this, info));
	}

	/**
	 * Returns true for a click within interval ms of the last accepted click, without moving
	 * lastClickTime. With interval 1000 and the last click at t, a click at t+400 is rejected,
	 * while one at t+1200 is accepted and becomes the new reference. A zero or negative gap counts
	 * as accepted.
	 */
	boolean isRecentlyClicked(long interval) {
		long current = System.currentTimeMillis();
		if (0 < (current - lastClickTime) && (current - lastClickTime) < interval) {
			return true;
		}
		lastClickTime = current;
		return false;
	}

	/**
	 * When online, the date comes from the stored check_http_time preference, with the current
	 * time as the fallback when the value is missing or unparsable; offline it is always now. The
	 * lunar text reaches the footer only when it is non-empty and does not start with https or
	 * <html, so text that begins like a link or an HTML page is never shown.
	 */
	public void updateTip() {
		String timeMonth = null;
		Long time;
		if (context != null) {
			if (NetStateUtils.isHttpConnected(context)) {
				String str = PreferenceHelper.getInstance(context).getString(
						"check_http_time", null);
				time = System.currentTimeMillis();
				if (!TextUtils.isEmpty(str)) {
					time = DensityUtils.parseTimeMillis(str, System.currentTimeMillis());
				}
				timeMonth = DateFormat.format("M月dd日", time).toString();
				String lunar = com.zalrevio.callback.WeatherCommon.getInstance().getLunarDate(
						context, time);
				if (!TextUtils.isEmpty(lunar) && !lunar.startsWith("https") && !lunar.startsWith("<html")) {
					if (footerHelper != null) {
						footerHelper.setLunarLevel(lunar);
					}
				}
			} else {
				time = System.currentTimeMillis();
				timeMonth = DateFormat.format("M月dd日", time).toString();
				String lunar = WeatherCommon.getInstance().getLunarDate(context, time);
				if (!TextUtils.isEmpty(lunar) && !lunar.startsWith("https") && !lunar.startsWith("<html")) {
					if (footerHelper != null) {
						footerHelper.setLunarLevel(lunar);
					}
				}
			}
		}
	}

	/**
	 * Moves the shared native ad view from NewMainActivity into the container only when the
	 * container is empty. It detaches the view from its old parent first, because a view can have
	 * only one parent. Any exception, including a failed cast of the context, is caught and
	 * printed.
	 */
	public void bindAdView(ViewGroup container, boolean isScheduleFetch) {
		if (container == null) {
			return;
		}
		
		try {
			NewMainActivity activity = (NewMainActivity) context;
			NewsFlowAdView adView = activity.getNativeAdView();
			if (adView != null) {
				int childCount = container.getChildCount();
				if (childCount <= 0) {
					ViewGroup parent = (ViewGroup) adView.getParent();
					if (parent != null) {
						parent.removeView(adView);
					}
					container.addView(adView);
				}
				// Called on every bind, after the view has been placed.
				adView.onPause();
				if (isScheduleFetch) {
					adView.scheduleFetch(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Empty messages are ignored; posting defers the toast to the handler's thread.
	 */
	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg) && handler != null) {
			handler.post(new ShowToastTask(this, msg));
		}
	}
	
	/**
	 * Binds in a fixed order: date, temperature, icon, condition text, then colors. setDayColors
	 * runs last and sets the base text colors that the date span does not cover.
	 */
	private void bindDayItem(DayViewHolder dayViewHolder,
			OneDayWeather oDayItem, int position) {
		String time = oDayItem.getTime();
		String dayImg = oDayItem.getDayImg();
		String nightImg = oDayItem.getNightImg();
		String temperature = oDayItem.getWholeTemp();

		setDateText(dayViewHolder.timeText, time, position);
		// 温度
		setTempText(dayViewHolder.tempText, temperature);

		// One calendar holding the current time is shared by the icon and text steps, so both use
		// the same hour.
		Calendar calendar = Calendar.getInstance();

		setWeatherIcon(dayViewHolder.weatherText, dayImg, nightImg, time,
				calendar);

		setWeatherText(dayViewHolder.weatherText, oDayItem, calendar);

		setDayColors(dayViewHolder, time, position);
	}
	
	private void bindDayClick(int position, DayViewHolder dayViewHolder) {
		// Positions are adapter positions, so only the first two rows of the whole list can open
		// the forecast tab, and only when hourly data has been set. Both branches reset the
		// listener, background and arrow because rows are recycled.
		if (hourData != null && (position == 0 || position == 1)) {
			dayViewHolder.weatherIcon.setVisibility(View.VISIBLE);
			dayViewHolder.rightArray.setVisibility(View.VISIBLE);
			dayViewHolder.rootView.setBackgroundResource(R.drawable.item_selector);
			dayViewHolder.rootView.setOnClickListener(new ForecastTabClickListener(this, position));
		} else {
			dayViewHolder.weatherIcon.setVisibility(View.GONE);
			dayViewHolder.rightArray.setVisibility(View.GONE);
			dayViewHolder.rootView.setOnClickListener(null);
			if (Build.VERSION.SDK_INT >= 11) {
				dayViewHolder.rootView.setBackgroundResource(R.drawable.main_item_normal);
			} else {
				dayViewHolder.rootView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		// With 15 days, itemCount is 15 and only the row at position 14 shows the bottom spacer;
		// with itemCount 0 no row shows it.
		if (itemCount >= 1 && position == itemCount - 1) {
			dayViewHolder.bottomEmptyView.setVisibility(View.VISIBLE);
		} else {
			dayViewHolder.bottomEmptyView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the weekday followed by month/day from a timestamp in seconds, and colors only the
	 * month/day part.
	 */
	private void setDateText(TextView timeText, String dateTimestamp,
			int position) {
		Calendar calToday = Calendar.getInstance();
		Calendar calPoint = Calendar.getInstance();
		Calendar calYesterday = Calendar.getInstance();
		calYesterday.add(Calendar.DAY_OF_MONTH, -1);
		Calendar calTomorrow = Calendar.getInstance();
		calTomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// A null, blank or literal null value clears the label instead of being parsed.
		if (dateTimestamp == null || dateTimestamp.trim().equals("")
				|| dateTimestamp.equalsIgnoreCase("null")) {
			timeText.setText("");
			return;
		}
		calPoint.setTimeInMillis(Long.parseLong(dateTimestamp) * 1000);
		int todayDay = calToday.get(Calendar.DAY_OF_YEAR);
		int pointDay = calPoint.get(Calendar.DAY_OF_YEAR);
		int yesterdayDay = calYesterday.get(Calendar.DAY_OF_YEAR);
		int tomorrowDay = calTomorrow.get(Calendar.DAY_OF_YEAR);
		int year = calPoint.get(Calendar.YEAR);
		int month = calPoint.get(Calendar.MONTH);
		int day = calPoint.get(Calendar.DATE);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 for Sunday
		// and 6 for Saturday; only those two get the alternative color.
		int weekDay = calPoint.get(Calendar.DAY_OF_WEEK) - 1;
		String strWeekDay = weekDay + "";
		int color = Color.parseColor("#a6ffffff");
		if (strWeekDay.equals("0")) {
			strWeekDay = "周日";
			color = Color.parseColor("#a6ffd11a");
		} else if (strWeekDay.equals("1")) {
			strWeekDay = "周一";
		} else if (strWeekDay.equals("2")) {
			strWeekDay = "周二";
		} else if (strWeekDay.equals("3")) {
			strWeekDay = "周三";
		} else if (strWeekDay.equals("4")) {
			strWeekDay = "周四";
		} else if (strWeekDay.equals("5")) {
			strWeekDay = "周五";
		} else if (strWeekDay.equals("6")) {
			strWeekDay = "周六";
			color = Color.parseColor("#a6ffd11a");
		}
		String mothDay = (month + 1) + "/" + addZero(day);

		// Relative labels apply only in the current year and only to the first two rows. Row 0 may
		// read today or yesterday and row 1 today or tomorrow; all other rows keep the weekday
		// name.
		if (year == calToday.get(Calendar.YEAR)) {
			if (position == 0 || position == 1) {
				if (todayDay == pointDay) {
					strWeekDay = "今天";
				} else if (tomorrowDay == pointDay && position == 1) {
					strWeekDay = "明天";
				} else if (yesterdayDay == pointDay && position == 0) {
					strWeekDay = "昨天";
				}
			}
		}

		// Short dates get a tab so the columns line up: 3/05 has four characters and gains a tab,
		// while 12/05 has five and does not.
		if (!TextUtils.isEmpty(mothDay) && mothDay.length() <= 4) {
			mothDay += "\t";
		}

		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(strWeekDay);
		int start = builder.length();
		builder.append(mothDay);
		int end = builder.length();
		// The span covers only the month/day part, starting right after the weekday text.
		ForegroundColorSpan textSpan = new ForegroundColorSpan(color);
		builder.setSpan(textSpan, start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		timeText.setText(builder);
	}

	/**
	 * Pads single-digit values: 5 becomes 05, while 12 stays 12.
	 */
	private String addZero(int value) {
		String out = value + "";
		if (out.length() <= 1) {
			return "0" + out;
		}
		return out;
	}

	/**
	 * Spaces are removed and ℃ is appended, so "5 ～ 12" shows as "5~12℃"; null clears the text.
	 */
	private void setTempText(TextView tempTextView, String temperature) {
		if (temperature != null) {
			// 全角字符～替换为半角字符~
			tempTextView.setText(temperature.replace("～", "~")
					.replace(" ", "") + "℃");
		} else {
			tempTextView.setText("");
		}
	}

	private void setWeatherIcon(TextView textView, String dayImg,
			String nightImg, String time, Calendar calendar) {
		// Any exception, such as a non-numeric timestamp in parseLong, is swallowed and leaves the
		// icon unchanged.
		try {
			// Rows for any day other than today are treated as noon, so they always get the
			// daytime icon. Only today's row follows the clock, with night running from 18:00 to
			// 05:59.
			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			int today = calendar.get(Calendar.DAY_OF_YEAR);
			if (time != null && !time.trim().equals("")
					&& !time.equalsIgnoreCase("null")) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(Long.parseLong(time) * 1000);
				int day = cal.get(Calendar.DAY_OF_YEAR);
				if (cal.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)
						|| today != day) {
					hourOfDay = 12;
				}
			}
			if (hourOfDay >= 18 || hourOfDay < 6) {
				// These night codes use the d_ drawable prefix and every other code uses c_. A
				// drawable id of 0 means no match, and the icon is then left as it was.
				if (nightImg != null
						&& !nightImg.equals("")
						&& (nightImg.equals("28") || nightImg.equals("32")
								|| nightImg.equals("39")
								|| nightImg.equals("41")
								|| nightImg.equals("65") || nightImg
									.equals("20"))) {
					int id = WeatherCommon.getInstance().getDrawableId(
							"d_" + nightImg, context);
					if (id != 0) {
						setDrawableLeft(textView, id);
					}

				} else if (nightImg != null && !nightImg.equals("")) {
					int id = WeatherCommon.getInstance().getDrawableId(
							"c_" + nightImg, context);
					if (id != 0) {
						setDrawableLeft(textView, id);
					}
				}
			} else {
				if (dayImg != null && !dayImg.equals("")) {
					int id = com.zalrevio.callback.WeatherCommon.getInstance()
							.getDrawableId("c_" + dayImg, context);
					if (id != 0) {
						setDrawableLeft(textView, id);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * A non-empty whole-day text always wins; otherwise the short day and night texts are chosen
	 * by area type and time of day.
	 */
	private void setWeatherText(TextView textView,
			OneDayWeather oneDayWeather, Calendar calendar) {
		if (oneDayWeather == null) {
			return;
		}
		String weatherList = oneDayWeather.getWholeWea();
		String weatherStr = null;
		if (TextUtils.isEmpty(weatherList)) {
			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			// International areas: equal texts show once, and different ones are joined with 转,
			// day first. When one side is missing, the other is shown only if it matches the
			// current state from isDayTime; otherwise the text is empty.
			if (area != null && area.isInternational()) {
				String dayWea = oneDayWeather.getDayWeaShort();
				String nightWea = oneDayWeather.getNightWeaShort();
				if (!TextUtils.isEmpty(dayWea) && !TextUtils.isEmpty(nightWea)) {
					if (dayWea.equals(nightWea)) {
						weatherStr = dayWea;
					} else {
						weatherStr = dayWea + "转" + nightWea;
					}
				} else if (TextUtils.isEmpty(dayWea)) {
					if (WeatherCommon.isDayTime()) {
						weatherStr = "";
					} else {
						weatherStr = nightWea;
					}
				} else if (TextUtils.isEmpty(nightWea)) {
					if (WeatherCommon.isDayTime()) {
						weatherStr = dayWea;
					} else {
						weatherStr = "";
					}
				}
			} else {
				// Domestic areas at night show the night text for today's row and the day text for
				// other days. If the night text is empty nothing is chosen and the label is
				// cleared. By day the day text is shown.
				if (hourOfDay >= 18 || hourOfDay < 6) {
					String dayWea = oneDayWeather.getDayWeaShort();
					String nightWea = oneDayWeather.getNightWeaShort();
					if (nightWea != null && !nightWea.equals("")) {
						Calendar cal = Calendar.getInstance();
						int currentYear = cal.get(Calendar.YEAR);
						int currentDay = cal.get(Calendar.DAY_OF_YEAR);

						String dayTime = oneDayWeather.getTime();
						if (dayTime != null && !dayTime.trim().equals("")
								&& !dayTime.equalsIgnoreCase("null")) {
							cal.setTimeInMillis(Long.parseLong(dayTime) * 1000);
						}
						int d = cal.get(Calendar.DAY_OF_YEAR);
						int y = cal.get(Calendar.YEAR);
						if (currentDay != d || currentYear != y) {
							weatherStr = dayWea;
						} else {
							weatherStr = nightWea;
						}
					}
				} else {
					String dayWea = oneDayWeather.getDayWeaShort();
					if (dayWea != null && !dayWea.equals("")) {
						weatherStr = dayWea;
					}
				}
			}
		} else {
			weatherStr = weatherList;
		}
		textView.setText(weatherStr);
	}

	/**
	 * Sizes the icon as a square of the w15_icon_wh dimension; setCompoundDrawables uses the
	 * bounds set here rather than the drawable's intrinsic size.
	 */
	private void setDrawableLeft(TextView textView, int id) {
		Drawable drawable = context.getResources().getDrawable(id);
		int iconWidthAndHeight = context.getResources().getDimensionPixelSize(
				R.dimen.w15_icon_wh);
		drawable.setBounds(0, 0, iconWidthAndHeight, iconWidthAndHeight);

		textView.setCompoundDrawablePadding(context.getResources()
				.getDimensionPixelSize(R.dimen.w15_icon_right_margin));
		textView.setCompoundDrawables(drawable, null, null, null);
	}
	
	/**
	 * Weekend days (Saturday and Sunday, by the same 0/6 mapping as setDateText) get the yellow
	 * date color and all other days white, while weather and temperature are always white. A
	 * missing time returns without touching any colors.
	 */
	private void setDayColors(DayViewHolder dayViewHolder, String time,
			int position) {
		if (dayViewHolder == null || TextUtils.isEmpty(time)) {
			return;
		}

		int timeTextColor = R.color.white_text_color;
		Calendar calToday = Calendar.getInstance();
		Calendar calPoint = Calendar.getInstance();
		Calendar calYesterday = Calendar.getInstance();
		calYesterday.add(Calendar.DAY_OF_MONTH, -1);
		Calendar calTomorrow = Calendar.getInstance();
		calTomorrow.add(Calendar.DAY_OF_MONTH, 1);

		if (!time.trim().equals("") && !time.equalsIgnoreCase("null")) {
			calPoint.setTimeInMillis(Long.parseLong(time) * 1000);
			int todayDay = calToday.get(Calendar.DAY_OF_YEAR);
			int pointDay = calPoint.get(Calendar.DAY_OF_YEAR);
			int yesterdayDay = calYesterday.get(Calendar.DAY_OF_YEAR);
			int tomorrowDay = calTomorrow.get(Calendar.DAY_OF_YEAR);
			int weekDay = calPoint.get(Calendar.DAY_OF_WEEK) - 1;
			String strWeekDay = weekDay + "";
			if (!TextUtils.isEmpty(strWeekDay)) {
				if ("0".equals(strWeekDay) || "6".equals(strWeekDay)) {
					timeTextColor = R.color.w15_word_color_yellow;
				}
			}

		}

		try {
			dayViewHolder.timeText.setTextColor(context.getResources()
					.getColor(timeTextColor));
			dayViewHolder.weatherText.setTextColor(context.getResources()
					.getColor(R.color.white_text_color));
			dayViewHolder.tempText.setTextColor(context.getResources()
					.getColor(R.color.white_text_color));
			dayViewHolder.weatherIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.w15_aqi_selector));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * A null or empty list is ignored entirely, leaving hourData and itemCount unchanged;
	 * otherwise only entries that pass isValid are appended.
	 */
	public void addDayList(ArrayList<OneDayWeather> list,
			AreaWeatherInfo.HourDataDetail hourData) {
		if (list != null && list.size() > 0) {
			this.hourData = hourData;
			itemCount = list.size();
			for (OneDayWeather item : list) {
				if (item.isValid()) {
					items.add(item);
				}
			}
		}
	}

	public void addAreaInfo(AreaWeatherInfo areaInfo) {
		if (areaInfo != null) {
			items.add(areaInfo);
		}
	}

	public void addAd(AdInfo adInfo) {
		if (adInfo != null) {
			items.add(adInfo);
		}
	}
	
	/**
	 * The title row is added ahead of the details, so a null or empty list adds nothing, not even
	 * the title.
	 */
	public void addInformationFlow(List<InformationFlowDetail> details) {
		if (details != null && details.size() > 0) {
			items.add(new InformationFlowTitleInfo());
			items.addAll(details);
		}
	}
	
	public void addError(ErrorInfo error) {
		if (error != null) {
			items.add(error);
		}
	}
	
	/**
	 * Only stored and returned here; nothing in this adapter reads it.
	 */
	private boolean visible = true;
	
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Observers are not notified here, so the list keeps showing the old rows until
	 * notifyDataSetChanged is called.
	 */
	public void clearItems() {
		if (items != null && items.size() > 0) {
			items.clear();
		}
	}
}
