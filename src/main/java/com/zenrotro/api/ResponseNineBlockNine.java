/*
 * Holds a reply whose data payload is a NineBlockNine, alongside the inherited code and msg
 * fields.
 */
package com.zenrotro.api;

/**
 * 获取九宫格抽奖返回类
 */

public class ResponseNineBlockNine extends ResponseDataParam {

	public ResponseNineBlockNine() {

	}

	public NineBlockNine data;

	public NineBlockNine getData() {
		return data;
	}

}
