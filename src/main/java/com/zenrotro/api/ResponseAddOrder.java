/*
 * Holds a reply whose data payload is a WXPrepayOrder, alongside the inherited code and msg.
 */
package com.zenrotro.api;

/**
 * 下单返回类
 */

public class ResponseAddOrder extends ResponseDataParam {

	public ResponseAddOrder() {

	}

	public WXPrepayOrder data;

	public WXPrepayOrder getData() {
		return data;
	}

}
