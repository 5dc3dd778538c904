/*
 * Serializable bean pairing a package name with the URL of its installer, with plain accessors and
 * no checks.
 */
package com.zalrevio.bean;

import java.io.Serializable;

/**
 * ApkList 中的一个安装包
 */
public class ApkInfo implements Serializable {

	private String packageName;
	private String url;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
