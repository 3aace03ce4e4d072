package com.zenrotro.api;

import com.google.gson.annotations.Expose;

/**
 * 用户检查活动是否收藏请求类
 */
public class RequestCheckCollect extends ApiRequstCommon {

	/**
	 * Relative path. The constructor adds the inherited API_URL in front, so after construction
	 * this holds the full URL.
	 */
	private String requestUrl = "activity/checkIsCollect";

	/**
	 * 种子Tocken
	 */
	@Expose
	public String sessionkey;

	@Expose
	public String activity_id;

	@Expose
	public String appkey;

	public RequestCheckCollect() {

		// Field initializers run before this body, so requestUrl already holds the relative path
		// here.
		requestUrl = API_URL + requestUrl;

		// Copies the inherited app_key into the exposed field that is sent as "appkey".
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

}
