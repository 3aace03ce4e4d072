package com.zenrotro.model;

/**
 * One carousel ad: picture url, activity id, redirect url and type ("1" opens the redirect url).
 */
public class ADInfo {
	private String id;
	private String url;
	private String redirect_url;
	private String type;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getRedirect_url() {
		return redirect_url;
	}
	public void setRedirect_url(String redirect_url) {
		this.redirect_url = redirect_url;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
