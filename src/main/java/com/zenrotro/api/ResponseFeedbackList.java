/*
 * Holds a reply whose data payload is a FeedbackData, alongside the inherited code and msg.
 */
package com.zenrotro.api;

/**
 * 意见反馈列表返回类
 */

public class ResponseFeedbackList extends ResponseDataParam {

	public ResponseFeedbackList() {

	}

	public FeedbackData data;

	public FeedbackData getData() {
		return data;
	}

}
