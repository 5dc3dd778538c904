/*
 * Serializable bean for one living index: its name, level text, a colour key and a detailed
 * explanation, all strings kept as received. levelColor holds a key word rather than a colour
 * value, and since the setter does no checks, any other word is stored unchanged too.
 */
package com.zalrevio.bean;

import java.io.Serializable;

/**
 * 生活指数；levelColor 取 red、cold、comfortable、cool、hot 之一
 */
public class LiveZhiShu implements Serializable {

	private String name; // 指数名称
	private String level; // 等级
	private String levelColor; // 等级颜色
	private String detail; // 详细说明

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getLevelColor() {
		return levelColor;
	}

	public void setLevelColor(String levelColor) {
		this.levelColor = levelColor;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
