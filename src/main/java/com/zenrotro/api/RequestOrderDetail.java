/*
 * Builds the order detail call from a session key and order_num; the constructor turns the
 * relative path into a full URL with API_URL and copies app_key into appkey, and setSign delegates
 * to calcSign.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

/**
 * 我的订单详情请求类
 */
public class RequestOrderDetail extends ApiRequstCommon {

	private String requestUrl = "order/detail";

	/**
	 * 种子Tocken 
	 */
	@Expose
	public String sessionkey;

	@Expose
	public String order_num;

	@Expose
	public String appkey;

	public RequestOrderDetail() {

		// Runs after field initialization, giving API_URL followed by order/detail.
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

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getOrder_num() {
		return order_num;
	}

}
