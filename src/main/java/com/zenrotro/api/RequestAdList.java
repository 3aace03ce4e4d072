/*
 * Signed request to "other/getAdvertiseList" with no fields of its own beyond the app key and the
 * inherited timestamp.
 */
package com.zenrotro.api;

import com.google.gson.annotations.Expose;

public class RequestAdList extends ApiRequstCommon {
	
	@Expose
	public String	appkey;

	private String	requestUrl	= "other/getAdvertiseList";

	public RequestAdList() {
		super();
		requestUrl = API_URL + requestUrl;
		appkey = app_key;
	}


	public void setSign() {
		super.calcSign();
	}


	public String getRequestUrl() {
		return requestUrl;
	}
}
