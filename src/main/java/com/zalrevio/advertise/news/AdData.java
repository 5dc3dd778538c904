/*
 * Wraps one ad from either of two sources behind common fields and sends exposure and click
 * reports to the matching SDK object. The source string picks the route: "baidu" uses the
 * NativeResponse and "ifly" uses the IFLYAdDataRef. Any other or empty source, or a missing SDK
 * object for the chosen source, makes both report methods do nothing. The scene adds a statistics
 * event only for baidu ads in the "news" scene, and is passed through unchanged on the ifly calls.
 */
package com.zalrevio.advertise.news;

import android.text.TextUtils;
import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.zalrevio.advertise.ifly.IFLYAdDataRef;

import java.io.Serializable;

/**
 * 封装不同来源（百度、讯飞）的广告，统一处理曝光与点击上报
 * */
public class AdData implements Serializable{
	
	String title;
	String desc;
	String source;


	String scene;
	String imageUrl;

	/**
	 * 该广告是否下载确认
	 */
	boolean downloadConfirm;


	String mark;


	NativeResponse baiduAd;

	IFLYAdDataRef iflyAd;

	public String getDesc() {
		// A null description comes back as an empty string, so callers can set it as text without
		// a null check.
		return desc == null ? "" : desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getScene() {
		return scene;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public boolean isDownloadConfirm() {
		return downloadConfirm;
	}

	public void setDownloadConfirm(boolean downloadConfirm) {
		this.downloadConfirm = downloadConfirm;
	}

	public NativeResponse getBaiduAd() {
		return baiduAd;
	}

	public void setBaiduAd(NativeResponse baiduAd) {
		this.baiduAd = baiduAd;
	}

	public IFLYAdDataRef getIflyAd() {
		return iflyAd;
	}

	public void setIflyAd(IFLYAdDataRef iflyAd) {
		this.iflyAd = iflyAd;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void reportExposure(View convertView, int viewType) {
		if(!TextUtils.isEmpty(source)){
			// source is known non-empty here, so calling equals on it cannot throw. An ad marked
			// baidu but lacking its NativeResponse is skipped silently.
			if(source.equals("baidu") && baiduAd != null){
				baiduAd.recordImpression(convertView);
				//百度信息流曝光统计
				if("news".equals(scene)){
					com.pelvivia.log.Statistics.onEvent(convertView.getContext(), "百度信息流曝光次数");
				}
			}else if(source.equals("ifly") && iflyAd != null){
				iflyAd.onExposured(convertView, viewType, scene);
			}
		}
	}

	/**
	 * 上报点击
	 */
	public void reportClick(View convertView, float downX, float downY, float upX, float upY, int viewType) {
		if(!TextUtils.isEmpty(source)){
			if(source.equals("baidu") && baiduAd != null){
				baiduAd.handleClick(convertView);
				//百度信息流点击统计
				if(!TextUtils.isEmpty(scene) && scene.equals("news")){
					com.pelvivia.log.Statistics.onEvent(convertView.getContext(), "百度信息流点击次数");
				}
			}else if(source.equals("ifly") && iflyAd != null){
				// The touch coordinates and view type are forwarded only on the ifly path; the
				// baidu path passes just the view.
				iflyAd.onClicked(convertView, downX, downY, upX, upY, viewType, scene);
			}
		}
	}
}
