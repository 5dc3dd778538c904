/*
 * Serializable holder for one weather warning's four texts (full title, short title, content and
 * defence guide); each starts null and its setter stores whatever it is given, with no checks.
 */
package com.zalrevio.bean;

import java.io.Serializable;

/**
 * 天气预警
 */
public class Waring implements Serializable {

	private String title; // 预警标题
	private String alertShort; // 简短标题
	private String desc; // 预警内容
	private String guide; // 防御指南

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlertShort() {
		return alertShort;
	}

	public void setAlertShort(String alertShort) {
		this.alertShort = alertShort;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getGuide() {
		return guide;
	}

	public void setGuide(String guide) {
		this.guide = guide;
	}
}
