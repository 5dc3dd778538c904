/*
 * Serializable bean for one tip about a living index: the index name, a title and the tip text.
 * DataRepository.loadLivingIndexKnowledge parses whole lists of these from JSON with fastjson,
 * which fills the fields through the setters.
 */
package com.zalrevio.bean;

import java.io.Serializable;

/**
 * 生活指数小知识，lifeZs 为指数名称
 */
public class LivingIndexKnowledge implements Serializable {

	private String lifeZs;
	private String title;
	private String knowledge;

	public String getLifeZs() {
		return lifeZs;
	}

	public void setLifeZs(String lifeZs) {
		this.lifeZs = lifeZs;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKnowledge() {
		return knowledge;
	}

	public void setKnowledge(String knowledge) {
		this.knowledge = knowledge;
	}
}
