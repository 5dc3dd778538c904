/*
 * Serializable holder for one weather video: its address and its description, both null until a
 * setter stores a value, unchecked.
 */
package com.zalrevio.bean;

import java.io.Serializable;

/**
 * 天气视频
 */
public class Video implements Serializable {

	private String url;
	private String describe; // 视频描述

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}
}
