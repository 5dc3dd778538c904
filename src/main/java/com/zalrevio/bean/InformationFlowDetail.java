/*
 * Serializable bean for one news-feed row, which is either an article (title, author, up to three
 * picture URLs, a link and an add time) or an ad. An ad row can carry a live ad object from the
 * Baidu feeds SDK or from the iFly ad wrapper. page and selected record which loaded page the row
 * came from and whether it has been read. downloadApp flags ads that install an app.
 */
package com.zalrevio.bean;

import com.baidu.mobad.feeds.NativeResponse;
import com.zalrevio.advertise.ifly.IFLYAdDataRef;
import java.io.Serializable;

/**
 * 资讯流的一项（资讯或广告）；id 为 -1 的是广告
 */
public class InformationFlowDetail implements Serializable {

	/**
	 * Starts at -1, so a row made without setId falls under the ad rule; an article row needs its
	 * real id set.
	 */
	private int id = -1;
	private int page; // 所在页
	private boolean selected; // 已读
	private boolean downloadApp; // 下载类广告
	private String type; // 广告来源：baidu、ifly
	private String positionType; // 广告位置
	private String newsTitle;
	private String authorName;
	private String pic1;
	private String pic2;
	private String pic3;
	private String url;
	/**
	 * Kept as the raw text received; nothing here parses it.
	 */
	private String addtime;
	/**
	 * Both ad references are transient, so Java serialization skips them and a row that has been
	 * serialized and read back has null here; readers must allow for that.
	 */
	private transient NativeResponse nativeResponse;
	private transient IFLYAdDataRef nativeADDataRef;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isDownloadApp() {
		return downloadApp;
	}

	public void setDownloadApp(boolean downloadApp) {
		this.downloadApp = downloadApp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPositionType() {
		return positionType;
	}

	public void setPositionType(String positionType) {
		this.positionType = positionType;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getPic1() {
		return pic1;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public String getPic3() {
		return pic3;
	}

	public void setPic3(String pic3) {
		this.pic3 = pic3;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public NativeResponse getNativeResponse() {
		return nativeResponse;
	}

	public void setNativeResponse(NativeResponse nativeResponse) {
		this.nativeResponse = nativeResponse;
	}

	public IFLYAdDataRef getNativeADDataRef() {
		return nativeADDataRef;
	}

	public void setNativeADDataRef(IFLYAdDataRef nativeADDataRef) {
		this.nativeADDataRef = nativeADDataRef;
	}
}
