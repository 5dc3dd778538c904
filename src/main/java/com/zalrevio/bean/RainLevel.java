/*
 * Serializable pair of a precipitation level and its description, both plain strings with no
 * parsing or range checks.
 */
package com.zalrevio.bean;

import java.io.Serializable;

/**
 * 降水量
 */
public class RainLevel implements Serializable {

	private String level; // 降水等级
	private String desc; // 描述

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
