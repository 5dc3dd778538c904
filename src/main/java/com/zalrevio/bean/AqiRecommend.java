/*
 * Carries one air-quality recommendation as public text fields: its level, state, link, and online
 * and offline dates.
 */
package com.zalrevio.bean;

import java.io.Serializable;

public class AqiRecommend implements Serializable {

	public String id;
	public String recommond;
	public String state;
	public String url;
	public String level;
	public String levelCn;
	public String offlineDate;
	public String onlineDate;
}
