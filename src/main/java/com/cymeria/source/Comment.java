/*
 * String record of one user comment. name, time and content feed the userName, time and content
 * keys of the comment list rows.
 */
package com.cymeria.source;

/**
 * 用户评论
 */
public class Comment {

	private String id;
	private String name;
	private String time;
	private String content;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
