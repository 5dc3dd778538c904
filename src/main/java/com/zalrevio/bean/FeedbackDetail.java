/*
 * Serializable bean for one feedback message and the reply to it, along with the area the message
 * concerns. All five values, both times included, are plain strings with no parsing or checks. The
 * two time fields keep their underscore names, and so do their getters and setters.
 */
package com.zalrevio.bean;

import java.io.Serializable;

/**
 * 一条意见反馈及其回复
 */
public class FeedbackDetail implements Serializable {

	private String area;
	private String feedback;
	private String feedback_time;
	private String reply;
	private String reply_time;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getFeedback_time() {
		return feedback_time;
	}

	public void setFeedback_time(String feedback_time) {
		this.feedback_time = feedback_time;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getReply_time() {
		return reply_time;
	}

	public void setReply_time(String reply_time) {
		this.reply_time = reply_time;
	}
}
