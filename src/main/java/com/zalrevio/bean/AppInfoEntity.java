/*
 * Serializable bean for an app to download and install: its download URL, display name and package
 * name, held as given with plain accessors.
 */
package com.zalrevio.bean;

import java.io.Serializable;

/**
 * 要下载安装的应用
 */
public class AppInfoEntity implements Serializable {

	private String url;
	private String name;
	private String packageName;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
