/*
 * Base for the response classes, holding the string code and msg fields.
 */
package com.zenrotro.api;

/**
 * 解析JSON的基类
 */

public class ResponseDataParam {
	public ResponseDataParam() {

	}

	public String code;

	public String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

}
