/*
 * Describes the registration request: username, password, SMS code and app key are exposed for
 * serialization, and requestUrl, prefixed with API_URL in the constructor, is its address.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

/**
 * 用户注册请求类；用户名即手机号码
 */
public class RequestUserRegister extends ApiRequstCommon {

	private String requestUrl = "user/register";

	@Expose
	public String username;

	@Expose
	public String password;

	@Expose
	public String sms_code;

	@Expose
	public String appkey;

	public RequestUserRegister() {
		requestUrl = API_URL + requestUrl;
		// Copies the inherited key into a field that gets serialized.
		appkey = this.app_key;
	}

	public void setUserName(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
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
