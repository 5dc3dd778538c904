/*
 * Models one ad from the reply and drives what happens when it is shown or tapped. Exposure hands
 * the impression URLs to IflyAdTracker for async reporting. A click first reports the click URLs
 * once per instance, then, depending on adtype and scene, launches an installed app, starts a
 * download service with this object as an extra, opens a deep link, or opens the landing page in
 * WebViewActivity.
 */
package com.zalrevio.advertise.ifly;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.pelvivia.log.Statistics;
import com.zalrevio.activity.WebViewActivity;
import com.zalrevio.advertise.news.AdAppDownloadService;
import com.zalrevio.callback.SystemUtils;
import com.zalrevio.callback.WeatherCommon;
import com.zalrevio.tools.LogUtil;
import com.zalrevio.tools.ScreenUtils;

import java.io.Serializable;
import java.util.List;

public class IFLYAdDataRef implements Serializable {
	private String adtype;
	private String title;
	private String sub_title;
	private String package_name;
	private String landing_url;
	private String deep_link;
	private String image;
	private String matype;
	private List<String> impr_url;
	private List<String> click_url;
	private List<String> inst_downstart_url;
	private List<String> inst_downsucc_url;
	private List<String> inst_installstart_url;
	private List<String> inst_installsucc_url;
	private String ad_source_mark;
	/**
	 * Set true after the first click report; later taps on the same instance skip the report but
	 * still navigate.
	 */
	private boolean hasReportClickAction;

	public String getAdtype() {
		return adtype;
	}

	public void setAdtype(String adtype) {
		this.adtype = adtype;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSub_title() {
		return sub_title;
	}

	public void setSub_title(String sub_title) {
		this.sub_title = sub_title;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getLanding_url() {
		return landing_url;
	}

	public void setLanding_url(String landing_url) {
		this.landing_url = landing_url;
	}

	public String getDeep_link() {
		return deep_link;
	}

	public void setDeep_link(String deep_link) {
		this.deep_link = deep_link;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getMatype() {
		return matype;
	}

	public void setMatype(String matype) {
		this.matype = matype;
	}

	public List<String> getImpr_url() {
		return impr_url;
	}

	public void setImpr_url(List<String> impr_url) {
		this.impr_url = impr_url;
	}

	public List<String> getClick_url() {
		return click_url;
	}

	public void setClick_url(List<String> click_url) {
		this.click_url = click_url;
	}

	public List<String> getInst_downstart_url() {
		return inst_downstart_url;
	}

	public void setInst_downstart_url(List<String> inst_downstart_url) {
		this.inst_downstart_url = inst_downstart_url;
	}

	public List<String> getInst_downsucc_url() {
		return inst_downsucc_url;
	}

	public void setInst_downsucc_url(List<String> inst_downsucc_url) {
		this.inst_downsucc_url = inst_downsucc_url;
	}

	public List<String> getInst_installstart_url() {
		return inst_installstart_url;
	}

	public void setInst_installstart_url(List<String> inst_installstart_url) {
		this.inst_installstart_url = inst_installstart_url;
	}

	public List<String> getInst_installsucc_url() {
		return inst_installsucc_url;
	}

	public void setInst_installsucc_url(List<String> inst_installsucc_url) {
		this.inst_installsucc_url = inst_installsucc_url;
	}

	public String getAd_source_mark() {
		return ad_source_mark;
	}

	public void setAd_source_mark(String ad_source_mark) {
		this.ad_source_mark = ad_source_mark;
	}

	/**
	 * Only the exact adtype "download" counts; any other value, including null, is handled as a
	 * jump ad in onClicked.
	 */
	public boolean isDownloadApp() {
		return getAdtype() != null && getAdtype().equals("download");
	}

	@Override
	public boolean equals(Object o) {
		// Two ads are equal when title and image both match. A null argument, another type, or an
		// argument with a null title or image throws here, and the catch falls back to the
		// identity check in Object.equals.
		try {
			IFLYAdDataRef item = (IFLYAdDataRef) o;
			if (item.getTitle().equals(title) && item.getImage().equals(image)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.equals(o);
	}

	public void onExposured(final View view, final int position, final String scene) {
		if ("com.calendar2345".equals(getPackage_name())) {
			Statistics.onEvent(view.getContext(), "万年历信息流展示");
		}
		// The source is passed as "ifly" so ExposureTask's statistics checks can match; nothing is
		// sent when the impression list is null or empty.
		IflyAdTracker.reportExposureAsync(view.getContext(), getImpr_url(), position, "ifly", scene);
	}

	public void onClicked(final View view, float downX, float downY, float upX, float upY, final int position, final String scene) {
		LogUtil.d("adtrace", "downXY: " + downX + ":" + downY + ", upXY: " + upX + ":" + upY);
		// The coordinate log above still runs when the view is missing. Without a view there is no
		// Context for reporting or for starting activities, so nothing else happens.
		if (view == null || view.getContext() == null) {
			return;
		}

		// Reporting runs before any navigation and is queued asynchronously, so it does not delay
		// the jump.
		if (!hasReportClickAction) {
			IflyAdTracker.reportClickUrlsAsync(view.getContext(), getClick_url(), downX, downY, upX, upY);
			hasReportClickAction = true;
		}

		if (isDownloadApp()) {
			// For this one package, the app is opened if installed and the landing URL otherwise,
			// and the method returns without starting the download service.
			if ("com.calendar2345".equals(package_name)) {
				Context context = view.getContext();
				if (context != null) {
					Statistics.onEvent(context, "万年历信息流点击");
					if (SystemUtils.isPackageInstalled(view.getContext(), "com.calendar2345")) {
						Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.calendar2345");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else {
						ScreenUtils.openUrl(context, getLanding_url(), "万年历");
					}
				}
				return;
			} else {
				LogUtil.d("adtrace", "IFLYAdDataRef onClicked  download");
				Intent adAppDownloadIntent = new Intent(view.getContext(), AdAppDownloadService.class);
				// The whole ad, including its install tracking URL lists, goes to
				// AdAppDownloadService as a serialized extra under "ifly_ad_data".
				adAppDownloadIntent.putExtra("ifly_ad_data", this);
				view.getContext().startService(adAppDownloadIntent);
			}
		} else {
			LogUtil.d("adtrace", "IFLYAdDataRef onClicked  webview");
			// This block only records statistics. An unknown or empty scene records nothing, but
			// the navigation below still runs.
			if (!TextUtils.isEmpty(scene)) {
				if (scene.equals("openad")) {
					Statistics.onEvent(view.getContext(), "讯飞开屏点击跳转类广告的次数");
				} else if (scene.equals("news")) {
					if (position == 1) {
						Statistics.onEvent(view.getContext(), "讯飞信息流1点击跳转类广告的次数");
					} else if (position == 2) {
						Statistics.onEvent(view.getContext(), "讯飞信息流2点击跳转类广告的次数");
					}
				} else if (scene.equals("news_today")) {
					Statistics.onEvent(view.getContext(), "今天信息流点击");
				} else if (scene.equals("news_tomorrow")) {
					Statistics.onEvent(view.getContext(), "明天信息流点击");
				}
			}

			// The link must not be an http URL and must resolve to an activity. If either check
			// fails, or the link is empty, control falls through to the landing page.
			if (scene == null || !scene.equals("openad")) { // 开屏广告不尝试deeplink跳转
				if (!TextUtils.isEmpty(getDeep_link())) {
					String deepLink = getDeep_link();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
					if (WeatherCommon.isNotHttpUrl(deepLink) &&
							WeatherCommon.canResolveIntent(view.getContext().getApplicationContext(), intent)) {
						view.getContext().startActivity(intent);
						return;
					}
				}
			}

			// With no landing URL and no usable deep link, the tap does nothing beyond the click
			// report.
			if (!TextUtils.isEmpty(getLanding_url())) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(view.getContext(), WebViewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("Type", "iflyAd");
				intent.putExtra("URL", getLanding_url());
				intent.putExtra("Title", getTitle());
				intent.putExtra("Data", "");
				intent.putExtra("ShowShare", false);
				view.getContext().startActivity(intent);
			}
		}
	}
}
