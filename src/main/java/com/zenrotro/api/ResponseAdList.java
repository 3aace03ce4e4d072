/*
 * Holds a reply whose data is a list of AdDetail entries, with code and msg inherited.
 */
package com.zenrotro.api;

import java.util.List;

/**
 * 获取广告列表返回类
 */

public class ResponseAdList extends ResponseDataParam {

	public ResponseAdList() {

	}

	public List<AdDetail> data;

	public List<AdDetail> getData() {
		return data;
	}

}
