/*
 * Carries the prepay order's app id, partner id, prepay id, nonce string, timestamp and signature,
 * plus this app's order number, all as strings behind getters.
 */
package com.zenrotro.api;

/**
 * The WeChat prepay order that order/addorder returns, with this app's order number.
 */
public class WXPrepayOrder {
	private String appid;
	private String partnerid;
	private String prepayid;
	private String noncestr;
	private String timestamp;
	private String sign;
	private String order_num;

	public String getAppid() {
		return appid;
	}
	public String getPartnerid() {
		return partnerid;
	}
	public String getPrepayid() {
		return prepayid;
	}
	public String getNoncestr() {
		return noncestr;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public String getSign() {
		return sign;
	}
	public String getOrder_num() {
		return order_num;
	}
}
