/*
 * Serializable pair of a package name and the install-success URLs to fire once that package
 * installs. AdAppDownloadService keeps a list of these and stores it as JSON under the same field
 * names.
 */
package com.zalrevio.advertise.news;

import java.io.Serializable;
import java.util.List;

public class InstallReportInfo implements Serializable{
	
	private String mPkgName;
	private List<String> mInstallSuccUrl;
	
	public String getmPkgName() {
		return mPkgName;
	}
	public void setmPkgName(String mPkgName) {
		this.mPkgName = mPkgName;
	}
	public List<String> getmInstallSuccUrl() {
		return mInstallSuccUrl;
	}
	public void setmInstallSuccUrl(List<String> mInstallSuccUrl) {
		this.mInstallSuccUrl = mInstallSuccUrl;
	}
	
}
