/*
 * Serializable envelope of one news-feed response: a status code, a status text and the rows as an
 * ArrayList of InformationFlowDetail. data stays null until set, so check the status pair before
 * reading it.
 */
package com.zalrevio.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 资讯流接口的结果：text 为 "success" 且 error 为 1 时 data 有效
 */
public class InformationFlowInfo implements Serializable {

	private int error;
	private String text;
	private ArrayList<InformationFlowDetail> data;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public ArrayList<InformationFlowDetail> getData() {
		return data;
	}

	public void setData(ArrayList<InformationFlowDetail> data) {
		this.data = data;
	}
}
