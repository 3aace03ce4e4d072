/*
 * Adds no fields, so a refund reply carries only the base code and msg.
 */
package com.zenrotro.api;

/**
 * 退款返回类
 */

public class ResponseOrderRefund extends ResponseDataParam {

	public ResponseOrderRefund() {

	}

}
