/*
 * Setter-only string record of a business district with its id, name, pinyin spelling and url.
 */
package com.cymeria.source;

/**
 * 商圈
 */
public class MingZhan {

	private String id;
	private String name;
	private String pinyin;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
