/*
 * Serializable bean naming an air monitoring station and its distance; the distance is text, so
 * arithmetic on it needs parsing first.
 */
package com.zalrevio.bean;

import java.io.Serializable;

/**
 * 参照的最近空气监测点
 */
public class StationInfo implements Serializable {

	private String name; // 监测点名称
	private String distance; // 距离（公里）

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
