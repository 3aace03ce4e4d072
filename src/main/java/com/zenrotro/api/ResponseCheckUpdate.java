/*
 * Holds a reply whose data payload is an UpdateInfo, alongside the inherited code and msg fields.
 */
package com.zenrotro.api;

/**
 * 检测版本更新返回类
 */

public class ResponseCheckUpdate extends ResponseDataParam {

	public ResponseCheckUpdate() {

	}

	/** 升级信息 */
	public UpdateInfo data;

	public UpdateInfo getData() {
		return data;
	}

}
