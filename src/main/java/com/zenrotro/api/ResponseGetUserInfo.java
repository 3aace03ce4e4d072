/*
 * Holds a reply whose data payload is a UserInfo, alongside the inherited code and msg.
 */
package com.zenrotro.api;

/**
 * 获取用户信息返回类
 */

public class ResponseGetUserInfo extends ResponseDataParam {

	public ResponseGetUserInfo() {

	}

	public UserInfo data;

	public UserInfo getData() {
		return data;
	}

}
