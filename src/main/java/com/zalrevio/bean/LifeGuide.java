/*
 * Serializable name-and-description pair for one advice item, both strings with plain accessors.
 */
package com.zalrevio.bean;

import java.io.Serializable;

/**
 * AQI预警下的一条生活建议（口罩、户外、儿童、开窗）
 */
public class LifeGuide implements Serializable {

	private String name;
	private String desc;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
