/*
 * Wraps a list of ApkInfo items; the list stays null until setApkList is called.
 */
package com.zalrevio.bean;

import java.util.ArrayList;

public class ApkList {
	ArrayList<ApkInfo> apkList = null;

	public ArrayList<ApkInfo> getApkList() {
		return apkList;
	}

	public void setApkList(ArrayList<ApkInfo> apkList) {
		this.apkList = apkList;
	}
}
