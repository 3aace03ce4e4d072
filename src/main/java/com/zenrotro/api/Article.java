/*
 * Holds a system message article's title, cover image, description, link and add time as strings,
 * exposed only through getters.
 */
package com.zenrotro.api;

/**
 * A system message article.
 */
public class Article {
	private String title;
	private String cover_img;
	private String desciption;
	private String link;
	private String add_time;

	public String getTitle() {
		return title;
	}
	public String getCover_img() {
		return cover_img;
	}
	public String getDesciption() {
		return desciption;
	}
	public String getLink() {
		return link;
	}
	public String getAdd_time() {
		return add_time;
	}
}
