/*
 * Holds a reply whose data payload is a NoticeData, alongside the inherited code and msg.
 */
package com.zenrotro.api;

/**
 * 获取通知消息返回类
 */

public class ResponseNoticeList extends ResponseDataParam {

	public ResponseNoticeList() {

	}

	public NoticeData data;

	public NoticeData getData() {
		return data;
	}

}
