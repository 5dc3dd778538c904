package com.zalrevio.bean;

/**
 * Public-field model with no accessors; times are timestamps per the field notes.
 */
public class Advertisement {
	public String aid;// id
	public String title;// 广告标题
	public long startdate;// 开始时间 时间戳
	public long enddate;// 结束时间 时间戳
	public String linkurl;// 跳转url 点击banner打开的url
	public String wnl_link;
	public String wnl_status;
	public String wnl_title;
	public String wnl_intro;
	public String wnl_icon;// 图标地址
	public String picurl;// 背景图片地址 广告的图片
}
