/*
 * Builds the order refund call from a session key, order_num, ticket_code and state, all held as
 * strings; the constructor prefixes order/refund with API_URL and fills appkey from app_key, and
 * setSign delegates to calcSign.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

/**
 * 订单退款请求类
 */
public class RequestOrderRefund extends ApiRequstCommon {

	private String requestUrl = "order/refund";

	/**
	 * 种子Tocken 
	 */
	@Expose
	public String sessionkey;

	@Expose
	public String order_num;

	@Expose
	public String appkey;

	/**
	 * ticket_code and order_num have setters but no getters, while state has both.
	 */
	@Expose
	public String ticket_code;

	@Expose
	public String state;

	public RequestOrderRefund() {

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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public void setTicket_code(String ticket_code) {
		this.ticket_code = ticket_code;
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
