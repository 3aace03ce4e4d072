/*
 * Carries only appkey; the constructor prefixes the Activity/checkIsShow path with API_URL, and
 * setSign uses the base calcSign.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

/**
 * 获取九宫格抽奖总次数请求类
 */
public class RequestNineBlockNine extends ApiRequstCommon {

	@Expose
	public String appkey;

	private String requestUrl = "Activity/checkIsShow";

	public RequestNineBlockNine() {

		requestUrl = API_URL + requestUrl;

		appkey = this.app_key;
	}

	@Override
	public void setSign() {
		super.calcSign();
	}

	@Override
	public String getRequestUrl() {
		return requestUrl;
	}

}
