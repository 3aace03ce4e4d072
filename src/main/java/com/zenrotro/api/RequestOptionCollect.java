/*
 * Serves both adding and cancelling a collected activity from one object: the constructor prefixes
 * both paths with API_URL, getRequestUrl gives the add endpoint and getCancelUrl the cancel
 * endpoint, and the same sessionkey, activity_id and appkey go with either.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

/**
 * 用户收藏活动请求类
 */
public class RequestOptionCollect extends ApiRequstCommon {

	private String requestUrl = "activity/addCollect";

	/**
	 * Second endpoint; callers reach it through getCancelUrl instead of getRequestUrl.
	 */
	private String cancelUrl = "activity/cancelCollect";

	/**
	 * 种子Tocken
	 */
	@Expose
	public String sessionkey;

	@Expose
	public String activity_id;

	@Expose
	public String appkey;

	public RequestOptionCollect() {

		requestUrl = API_URL + requestUrl;

		cancelUrl = API_URL + cancelUrl;

		appkey = this.app_key;
	}

	/**
	 * @return the activity_id
	 */
	public String getActivity_id() {
		return activity_id;
	}

	/**
	 * @param activity_id
	 *            the activity_id to set
	 */
	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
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

	public String getCancelUrl() {
		return cancelUrl;
	}
}
