/*
 * Builds the my-card-info call from a session key, card_id and type; the constructor prefixes the
 * path with API_URL and copies app_key into appkey, and setSign delegates to calcSign.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

/**
 * 自定义我的卡片请求类
 */
public class RequestMemberCardInfo extends ApiRequstCommon {

	private String requestUrl = "user/myCardInfo";

	/**
	 * 种子Tocken 
	 */
	@Expose
	public String sessionkey;

	@Expose
	public String appkey;

	@Expose
	public String card_id;
	@Expose
	public String type;

	public RequestMemberCardInfo() {

		// Field initializers run first, so this yields API_URL followed by user/myCardInfo.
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

	public String getCard_id() {
		return card_id;
	}

	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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
