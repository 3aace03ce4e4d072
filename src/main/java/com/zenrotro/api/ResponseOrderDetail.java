/*
 * Holds a reply whose data payload is an OrderDetail, alongside the inherited code and msg.
 */
package com.zenrotro.api;

/**
 * 获取订单详情返回类
 */

public class ResponseOrderDetail extends ResponseDataParam {

	public ResponseOrderDetail() {

	}

	public OrderDetail data;

	public OrderDetail getData() {
		return data;
	}

}
