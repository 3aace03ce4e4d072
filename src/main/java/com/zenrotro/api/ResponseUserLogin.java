/*
 * Holds a reply whose data payload is a LoginResult, alongside the inherited code and msg.
 */
package com.zenrotro.api;

/**
 * 登录返回类
 */

public class ResponseUserLogin extends ResponseDataParam {

	public ResponseUserLogin() {

	}

	public LoginResult data;

	public LoginResult getData() {
		return data;
	}

}
