/*
 * Describes the order-list request: its exposed fields form the serialized body, while the
 * unexposed requestUrl, made absolute in the constructor, is where it goes.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

/**
 * 我的订单列表请求类；state 为空时返回全部订单
 */
public class RequestOrderList extends ApiRequstCommon {

	private String requestUrl = "order/getlist";

	@Expose
	public String sessionkey;

	@Expose
	public String state;

	@Expose
	public String appkey;

	public RequestOrderList() {
		// Field initializers have already run, so this prepends API_URL exactly once.
		requestUrl = API_URL + requestUrl;
		appkey = this.app_key;
	}

	public void setSessionkey(String sessionkey) {
		this.sessionkey = sessionkey;
	}

	public void setState(String state) {
		this.state = state;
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
