/*
 * Holds a reply whose data payload is an OrderData, alongside the inherited code and msg.
 */
package com.zenrotro.api;

/**
 * 获取订单列表返回类
 */

public class ResponseOrderList extends ResponseDataParam {

	public ResponseOrderList() {

	}

	public OrderData data;

	public OrderData getData() {
		return data;
	}

}
