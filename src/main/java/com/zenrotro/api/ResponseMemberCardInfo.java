/*
 * Holds a reply whose data payload is a CardInfo, alongside the inherited code and msg.
 */
package com.zenrotro.api;

/**
 * 获取会员卡信息返回类
 */

public class ResponseMemberCardInfo extends ResponseDataParam {

	public ResponseMemberCardInfo() {

	}

	public CardInfo data;

	public CardInfo getData() {
		return data;
	}

}
