/*
 * Plain holder, not Serializable, for a hint row in the feed: an int icon id and its text.
 */
package com.zalrevio.bean;

/**
 * 资讯流列表中的提示项：图标和文字
 */
public class ErrorInfo {

	private int iconId;
	private String errorStr;

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public String getErrorStr() {
		return errorStr;
	}

	public void setErrorStr(String errorStr) {
		this.errorStr = errorStr;
	}
}
