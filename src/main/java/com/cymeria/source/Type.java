/*
 * String record of a deal category. sort is text, so ordering by it compares strings unless it is
 * parsed first.
 */
package com.cymeria.source;

/**
 * 团购类别
 */
public class Type {

	private String id;
	private String name;
	private String sort;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}
}
