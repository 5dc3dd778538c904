/*
 * Holds the decrypted ad reply as parsed by fastjson in IflyAdLoader.parseAds: basic.error carries
 * the status, and data reaches callers only when that status is exactly "0".
 */
package com.zalrevio.advertise.ifly;

import java.io.Serializable;
import java.util.List;

public class IFLYAdBean implements Serializable {
	private BasicInfo basic;
	private List<IFLYAdDataRef> data;

	public BasicInfo getBasic() {
		return basic;
	}

	public void setBasic(BasicInfo basic) {
		this.basic = basic;
	}

	public List<IFLYAdDataRef> getData() {
		return data;
	}

	public void setData(List<IFLYAdDataRef> data) {
		this.data = data;
	}

	public static class BasicInfo {
		private String error;

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}
	}
}
