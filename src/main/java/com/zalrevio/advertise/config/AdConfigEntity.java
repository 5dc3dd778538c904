/*
 * Plain bean that fastjson fills from the ad configuration reply through its getters and setters;
 * every value, isOpen included, is kept as a string.
 */
package com.zalrevio.advertise.config;

import java.io.Serializable;
import java.util.List;

/**
 * Ad configuration as the server sends it: {"data":[{position, isOpen, firstAdvertiser,
 * bakAdvertiser1, bakAdvertiser2}]}; advertisers are "baidu" or "ifly", isOpen "0" closes a position.
 */
public class AdConfigEntity implements Serializable {
	/**
	 * Null when the reply has no data list; AdConfigUtil treats that as no configuration.
	 */
	private List<PositionBean> data;

	public List<PositionBean> getData() {
		return data;
	}

	public void setData(List<PositionBean> data) {
		this.data = data;
	}

	/**
	 * One ad position: its name, whether it is open, and the first advertiser with two backups.
	 */
	public static class PositionBean implements Serializable {
		private String position;
		/**
		 * A string, not a boolean, so callers compare text.
		 */
		private String isOpen;
		private String firstAdvertiser;
		private String bakAdvertiser1;
		private String bakAdvertiser2;

		public String getPosition() {
			return position;
		}

		public void setPosition(String position) {
			this.position = position;
		}

		public String getIsOpen() {
			return isOpen;
		}

		public void setIsOpen(String isOpen) {
			this.isOpen = isOpen;
		}

		public String getFirstAdvertiser() {
			return firstAdvertiser;
		}

		public void setFirstAdvertiser(String firstAdvertiser) {
			this.firstAdvertiser = firstAdvertiser;
		}

		public String getBakAdvertiser1() {
			return bakAdvertiser1;
		}

		public void setBakAdvertiser1(String bakAdvertiser1) {
			this.bakAdvertiser1 = bakAdvertiser1;
		}

		public String getBakAdvertiser2() {
			return bakAdvertiser2;
		}

		public void setBakAdvertiser2(String bakAdvertiser2) {
			this.bakAdvertiser2 = bakAdvertiser2;
		}
	}
}
