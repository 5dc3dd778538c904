/*
 * Serializable bean for one FAQ entry: a numeric id, the group name in type, the question and its
 * answer. UserHelperList holds these in its map under that same type value.
 */
package com.zalrevio.bean;

import java.io.Serializable;

/**
 * 常见问题的一项，按 type 分组
 */
public class UserHelper implements Serializable {

	private int id;
	private String type;
	private String question;
	private String answer;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
