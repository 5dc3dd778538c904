/*
 * Describes a voice pack for a list: id, name, picture, in-use flag and URL, plus its download
 * state and progress. A new item starts at UNDOWNLOAD with a progress of "0" and an empty URL.
 * setDownloadState accepts any string; the three constants are the values the class provides, and
 * nothing links state changes to progress changes.
 */
package com.zalrevio.bean;

public class VoiceItem {
	String id;
	String name;
	String pic;
	String isInuse;
	String download_percent = "0";
	String url = "";
	private String downloadState = UNDOWNLOAD;

	/**
	 * These are String values, so a state must be compared with equals, not ==.
	 */
	public static final String DOWNLOADING = "isRunning";
	public static final String DOWNLOADED = "isDownLoad";
	public static final String UNDOWNLOAD = "undownload";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getIsInuse() {
		return isInuse;
	}

	public void setIsInuse(String isInuse) {
		this.isInuse = isInuse;
	}

	public String getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(String downloadState) {
		this.downloadState = downloadState;
	}

	public String getDownload_percent() {
		return download_percent;
	}

	public void setDownload_percent(String download_percent) {
		this.download_percent = download_percent;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
