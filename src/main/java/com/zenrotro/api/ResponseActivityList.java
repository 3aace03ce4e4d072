/*
 * Holds a reply whose data payload is an ActivityData, alongside the inherited code and msg.
 */
package com.zenrotro.api;

/**
 * 获取活动列表返回类
 */

public class ResponseActivityList extends ResponseDataParam {

	public ResponseActivityList() {

	}

	public ActivityData data;

	public ActivityData getData() {
		return data;
	}

}
