/*
 * Builds the get-user-info call: the constructor turns the relative path into a full URL with
 * API_URL and copies the base class's app_key into appkey, and setSign hands signing to calcSign.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

/**
 * 获取用户信息请求类
 */
public class RequestGetUserInfo extends ApiRequstCommon {

	private String requestUrl = "user/getuserinfo";

	/**
	 * 种子Tocken 
	 */
	@Expose
	public String sessionkey;

	@Expose
	public String appkey;

	public RequestGetUserInfo() {

		requestUrl = API_URL + requestUrl;

		appkey = this.app_key;
	}

	/**
	 * @return the sessionkey
	 */
	public String getSessionkey() {
		return sessionkey;
	}

	/**
	 * @param sessionkey
	 *            the sessionkey to set
	 */
	public void setSessionkey(String sessionkey) {
		this.sessionkey = sessionkey;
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
