/*
 * Serializable container for FAQ entries. The list fixes the group order, since the Map type
 * itself promises none, and the map finds each group's entries by that same name, so both must use
 * identical keys.
 */
package com.zalrevio.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 常见问题：分组名按出现顺序，values 按分组名存放问题
 */
public class UserHelperList implements Serializable {

	private List<String> groups;
	private Map<String, List<UserHelper>> values;

	public List<String> getGroups() {
		return groups;
	}

	public void setGroups(List<String> groups) {
		this.groups = groups;
	}

	public Map<String, List<UserHelper>> getValues() {
		return values;
	}

	public void setValues(Map<String, List<UserHelper>> values) {
		this.values = values;
	}
}
