/*
 * Describes the login request: username, password and app key are exposed for serialization, and
 * requestUrl, prefixed with API_URL in the constructor, is its address.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

/**
 * 用户登录请求类
 */
public class RequestUserLogin extends ApiRequstCommon {

	private String requestUrl = "user/login";

	@Expose
	public String username;

	@Expose
	public String password;

	@Expose
	public String appkey;

	public RequestUserLogin() {
		requestUrl = API_URL + requestUrl;
		// Copies the inherited key into a field that gets serialized.
		appkey = this.app_key;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public void setSign() {
		super.calcSign();
	}

	@Override
	public String getRequestUrl() {
		return requestUrl;
	}
}
