/*
 * Serializable bean for current conditions: the condition text, a tip line and the weather code.
 * The code stays a string, so any numeric comparison needs a parse first.
 */
package com.zalrevio.bean;

import java.io.Serializable;

/**
 * 实时天气状况，type 为天气代码（数字文本）
 */
public class SkWeather implements Serializable {

	private String condition; // 天气现象
	private String tips; // 提示语
	private String type; // 天气代码

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
